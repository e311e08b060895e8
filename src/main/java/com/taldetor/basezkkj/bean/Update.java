/*
 * Plain getters and setters only; nothing here compares versions or checks state, which is left to
 * the caller.
 */
package com.taldetor.basezkkj.bean;

/**
 * The version-check reply: the newest version code, where to download it, and state 1 when the
 * update is required.
 */
public class Update {
    private int state;
    /**
     * Spelled verson, as are its getter and setter; renaming any of them changes the bean property
     * name.
     */
    private int verson;
    private String downloadurl;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getVerson() {
        return verson;
    }

    public void setVerson(int verson) {
        this.verson = verson;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
