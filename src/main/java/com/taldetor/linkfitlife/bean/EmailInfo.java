/*
 * Holds one email's title, content, receiver, sender and date as plain strings, and caps the
 * stored content at contentMaxLong characters both in the constructor and in setContent.
 */
package com.taldetor.linkfitlife.bean;

public class EmailInfo {
    String title;
    String content;
    String receiver;
    String sender;
    String date;
    /**
     * Limit shared by the constructor and setContent: content of 1500 characters keeps only
     * indexes 0 to 999, while content of 1000 characters or fewer is stored whole.
     */
    int contentMaxLong = 1000;
    public EmailInfo(String title,String content,String receiver, String sender,String date){
        super();
        this.title = title;
        this.receiver = receiver;
        this.sender = sender;
        this.date = date;
        // content must not be null, because length() is called on it before anything is stored.
        if(content.length() > contentMaxLong){
            this.content = content.substring(0,contentMaxLong);
        }else{
            this.content = content;
        }
    }
    public void setTitle(String title){
        this.title = title;
    }
    public String getTitle(){
        return title;
    }
    public void setContent(String content){
        if(content.length() > contentMaxLong){
            this.content = content.substring(0,contentMaxLong);
        }else{
            this.content = content;
        }
    }
    public String getContent(){
        return content;
    }
    public void setReceiver(String recerver){
        this.receiver = recerver;
    }
    public String getRecerver(){
        return receiver;
    }
    public void setDate(String date){
        this.date = date;
    }
    public String getDate(){
        return date;
    }
    public void setSender(String sender){
        this.sender = sender;
    }
    public String getSender(){
        return sender;
    }
    @Override
    public String toString(){
        return "[ title ] " + title + "\n"
                + "[ content ]" + content + "\n" +
                "[ recerver ]" +  receiver + "\n"+
                "[ sender ]" + sender + "\n"+
                "[ date ]" + date;
    }
}
