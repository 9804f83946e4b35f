/*
 * Mutable holder for the signed-in customer's profile. Unlike the list models it has setters, so a
 * profile can be edited in place and serialized again under the same keys: name, mobile, email and
 * city.
 */
package com.js.jeddahhomedelivery.model;

/**
 * The signed-in customer, as login returns it under "user" and as stored under "user_profile".
 */
public class UserModel {
    private String name;
    private String mobile;
    private String email;
    private String city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
