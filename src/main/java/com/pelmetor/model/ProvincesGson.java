/*
 * The top of the province tree; its list is null until filled, and it has no setter.
 */
package com.pelmetor.model;

import java.util.ArrayList;

/**
 * The provinces and their cities, as the asset ProvinceAndCity.json lists them.
 */
public class ProvincesGson {
    private ArrayList<Province> provinces;

    public ArrayList<Province> getProvinces() {
        return provinces;
    }
}
