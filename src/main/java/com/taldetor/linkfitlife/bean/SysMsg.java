/*
 * Data holder for one stored push message, with display text, an optional image and a link. Every
 * field stays at its default, 0 or null, until set, so a message whose status is never set reads
 * as unread and one whose type is never set is not one of the two types that open a page.
 */
package com.taldetor.linkfitlife.bean;

/**
 * A push message as stored in the message table. userid "0" addresses every user; status 0 is unread,
 * 1 read; type 1 or 2 opens androidurl in a web page.
 */
public class SysMsg {
    private long id;
    /**
     * Text, so match it against the user's id and against "0" with equals.
     */
    private String userid;
    private long createtime;
    private int status;
    private int type;
    private String androidurl;
    private String title;
    private String txt;
    private String image;

    public void setId(long id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAndroidurl() {
        return androidurl;
    }

    public void setAndroidurl(String androidurl) {
        this.androidurl = androidurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
