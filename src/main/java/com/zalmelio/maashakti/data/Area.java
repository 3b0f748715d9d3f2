/*
 * Immutable holder for one area's display text.
 */
package com.zalmelio.maashakti.data;

/**
 * An area as "Name PINCODE", for example "Alkapuri 390007".
 */
public class Area {

    private final String name;

    public Area(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
