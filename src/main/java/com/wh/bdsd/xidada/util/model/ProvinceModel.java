/*
 * Holds a province name and the live list of its cities, which callers fill by adding to the
 * returned list.
 */
package com.wh.bdsd.xidada.util.model;

import java.util.ArrayList;

/**
 * 省，含下属的市
 */
public class ProvinceModel {

    private String name;
    private ArrayList<CityModel> citys = new ArrayList<CityModel>();

    public ProvinceModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityModel> getCitys() {
        return citys;
    }
}
