/*
 * Collects shared string constants in one place so that callers use a single spelling. Data stored
 * under one of these values can only be found again while the value stays the same.
 */
package com.js.jeddahhomedelivery.utils;

public class Constants {
    public static final String REGISTER_PHONE = "register_Phone";
    public static final String USER_PROFILE_DATA = "user_profile";
    public static final String ACCESS_KEY = "access_key";
    public static final String CUSTOMER_ID = "2131755038customerID";
    public static final String EMAIL = "email_address";
    public static final String IS_LOGIN = "is_login";
    public static final String CATERGORIES = "category";
    public static final String ORDER_LIST = "order_list";
    public static final String SHOP_ID = "shop_id";

}
