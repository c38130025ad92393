/*
 * Holds only a name, which nothing in this class sets.
 */
package com.pelmetor.model;

/**
 * A city of a province.
 */
public class City {
    private String name;

    public String getName() {
        return name;
    }
}
