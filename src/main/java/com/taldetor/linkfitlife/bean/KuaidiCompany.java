/*
 * Data holder for one courier company; all five fields are text, stay null until set, and are not
 * checked.
 */
package com.taldetor.linkfitlife.bean;

/**
 * A courier company from the express/type API. type is the code the express/query API
 * takes; letter is the index letter the list groups by ("常用" for the common group).
 */
public class KuaidiCompany {
    private String name;
    /**
     * Keep this value unchanged: the detail query needs this code, not the name that is shown.
     */
    private String type;
    private String letter;
    private String tel;
    private String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
