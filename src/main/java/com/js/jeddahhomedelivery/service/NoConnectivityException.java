/*
 * Signals a request refused because the device is offline. Being an IOException lets an OkHttp
 * interceptor throw it.
 */
package com.js.jeddahhomedelivery.service;

import java.io.IOException;

public class NoConnectivityException extends IOException {


    @Override
    public String getMessage() {
        return "No connectivity exception";
    }

}
