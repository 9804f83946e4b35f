package com.js.jeddahhomedelivery.model;

/**
 * A sub-category row shown by ShopSubCatergoryAdapter.
 */
public class ShopSubCategoryModel {
    private String title;

    public String getTitle() {
        return title;
    }
}
