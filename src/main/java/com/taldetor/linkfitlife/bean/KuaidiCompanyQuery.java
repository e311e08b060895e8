/*
 * Data holder for the company-list reply. status is an int that stays 0 when never set, the same
 * value that means success, so result may still be null when status is 0.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * Reply of the express/type API: status 0 is success, msg otherwise says why.
 */
public class KuaidiCompanyQuery {
    private int status;
    private String msg;
    private List<KuaidiCompany> result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<KuaidiCompany> getResult() {
        return result;
    }

    public void setResult(List<KuaidiCompany> result) {
        this.result = result;
    }
}
