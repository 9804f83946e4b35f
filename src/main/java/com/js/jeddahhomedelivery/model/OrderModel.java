/*
 * One cart line, written to and read back from the saved cart JSON. Every value is a string, even
 * quantity and price. total_price holds the line total, quantity times unit price: two units at 40
 * are stored as 80.
 */
package com.js.jeddahhomedelivery.model;

/**
 * A cart line; the cart is stored as a JSON list of these under "order_list".
 */
public class OrderModel {
    private String product_id;
    private String quantity;
    private String name;
    private String name_arabic;
    private String total_price;

    /**
     * All five parameters are strings, so passing them in the wrong order still compiles and would
     * silently swap stored values.
     */
    public OrderModel(String product_id, String quantity, String name, String name_arabic, String total_price) {
        this.product_id = product_id;
        this.quantity = quantity;
        this.name = name;
        this.name_arabic = name_arabic;
        this.total_price = total_price;
    }

    public String getProductId() {
        return product_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getName() {
        return name;
    }

    public String getNameArabic() {
        return name_arabic;
    }

    public String getTotalPrice() {
        return total_price;
    }
}
