/*
 * Root data holder for the city file; its list holds the provinces, and each province holds its
 * cities.
 */
package com.taldetor.linkfitlife.bean;

import java.util.List;

/**
 * The whole of assets/city.json: {"list":[province...]}.
 */
public class ProvinceCity {
    private List<Province> list;

    public List<Province> getList() {
        return list;
    }

    public void setList(List<Province> list) {
        this.list = list;
    }
}
