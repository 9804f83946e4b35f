/*
 * Read-only holder for one order in the orders list. Only order_id is numeric; the amounts, VAT,
 * status, order type, address and date all stay strings as the reply sends them.
 */
package com.js.jeddahhomedelivery.model;

/**
 * A placed order, as users/my_orders lists them.
 */
public class MyOrdersModel {
    /**
     * Filled from the reply key order_id; this id is what gets sent back to fetch one order's
     * details.
     */
    private int order_id;
    private String shop_name;
    private String vat;
    private String total_amount;
    private String status;
    private String order_type;
    private String shipping_address;
    private String date;

    public int getOrderId() {
        return order_id;
    }

    public String getShopName() {
        return shop_name;
    }

    public String getVat() {
        return vat;
    }

    public String getTotalAmount() {
        return total_amount;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderType() {
        return order_type;
    }

    public String getShippingAddress() {
        return shipping_address;
    }

    public String getDate() {
        return date;
    }
}
