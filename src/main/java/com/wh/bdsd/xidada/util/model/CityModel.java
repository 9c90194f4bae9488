/*
 * Holds a city name and a mutable list of its districts, which callers fill by adding to the
 * returned list.
 */
package com.wh.bdsd.xidada.util.model;

import java.util.ArrayList;

/**
 * 市，含下属的区/县
 */
public class CityModel {

    private String name;
    private ArrayList<DistrictModel> districts = new ArrayList<DistrictModel>();

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<DistrictModel> getDistricts() {
        return districts;
    }
}
