/*
 * Read-only holder for one product row: id, English and Arabic names, and a price and image
 * reference kept as strings exactly as the JSON reply sends them.
 */
package com.js.jeddahhomedelivery.model;

/**
 * A product of a shop, as users/products lists them.
 */
public class ItemsModel {
    private int id;
    private String name;
    private String name_arabic;
    private String price;
    private String images;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameArabic() {
        return name_arabic;
    }

    public String getPrice() {
        return price;
    }

    public String getImages() {
        return images;
    }
}
