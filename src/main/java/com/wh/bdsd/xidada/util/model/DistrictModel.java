/*
 * Holds one district's name, set at construction and never changed.
 */
package com.wh.bdsd.xidada.util.model;

/**
 * 区/县
 */
public class DistrictModel {

    private String name;

    public DistrictModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
