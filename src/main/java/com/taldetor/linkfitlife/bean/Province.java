/*
 * Recursive data holder for the city file: the same type serves for a province and for its cities,
 * told apart by whether list is null. ids are strings, so match them with equals, not ==.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * One entry of assets/city.json: a province with its cities in list, or a city (list null).
 * ids are strings, compared with UserInfo's shengid and cityid.
 */
public class Province {
    private String id;
    private String cityname;
    private List<Province> list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public List<Province> getList() {
        return list;
    }

    public void setList(List<Province> list) {
        this.list = list;
    }
}
