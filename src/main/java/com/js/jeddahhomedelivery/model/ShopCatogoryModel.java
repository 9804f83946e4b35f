package com.js.jeddahhomedelivery.model;

/**
 * A shop of one category, as users/shops lists them.
 */
public class ShopCatogoryModel {
    private int id;
    private String shop_name;

    public int getId() {
        return id;
    }

    public String getShopName() {
        return shop_name;
    }
}
