/*
 * Read-only: a province name and its list of cities.
 */
package com.pelmetor.model;

import java.util.ArrayList;

/**
 * A province (or municipality, region) with its cities.
 */
public class Province {
    private String name;
    /**
     * Null when the source lists no cities, since nothing initializes it.
     */
    private ArrayList<City> cities;

    public String getName() {
        return name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }
}
