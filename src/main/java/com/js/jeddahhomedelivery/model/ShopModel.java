package com.js.jeddahhomedelivery.model;

/**
 * A shop category, as users/categories lists them.
 */
public class ShopModel {
    private String name;

    public String getName() {
        return name;
    }
}
