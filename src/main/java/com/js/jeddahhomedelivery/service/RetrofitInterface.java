/*
 * Declares the backend endpoints under users/ as Retrofit calls that return the raw response body
 * as a String. Registration, login, password recovery and categories send no token. The other
 * calls pass the session token in the x-access-token header. place_order is the only call with a
 * raw body; the rest use form fields or query parameters.
 */
package com.js.jeddahhomedelivery.service;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RetrofitInterface {

    /**
     * Each map entry becomes one form field, with its value turned into text by toString. A null
     * key or value makes Retrofit throw when the request is built.
     */
    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/register")
    Call<String> register(@FieldMap Map<String, Object> requestMap);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/login")
    Call<String> login(@FieldMap Map<String, Object> requestMap);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/forgot_password")
    Call<String> forgot_password(@Field( "email") String email);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/verify_forgot_customer")
    Call<String> verify_forgot_customer(@FieldMap Map<String, Object> requestMap);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/update_password_customer")
    Call<String> update_password_customer(@FieldMap Map<String, Object> requestMap);

    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @GET("users/categories")
    Call<String> categories();

    /**
     * Query values are URL-encoded, and a null category drops that parameter from the URL.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @GET("users/shops")
    Call<String> getShops(@Header("x-access-token") String authorToken,@Query("category") String category );

    /**
     * Either query parameter may be null, in which case Retrofit leaves it out of the URL.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @GET("users/products")
    Call<String> getProducts(@Header("x-access-token") String authorToken,@Query("category") String category,@Query("shop_id") String shop_id );

    /**
     * The caller must pass JSON already serialized to a String. The Content-Type header here
     * overrides the text/plain type the scalars converter would set.
     */
    @Headers({"Content-Type: application/json"})
    @POST("users/place_order")
    Call<String> place_order(@Header("x-access-token") String authorToken, @Body String body);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/update_profile")
    Call<String> update_profile(@Header("x-access-token") String authorToken, @FieldMap Map<String, Object> requestMap);

    @GET("users/my_orders")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    Call<String> my_orders(@Header("x-access-token") String authorToken);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/change_password")
    Call<String> change_password(@Header("x-access-token") String authorToken, @FieldMap Map<String, Object> requestMap);

    /**
     * order_id travels in the query string here, while order_cancel sends it as a form field.
     */
    @GET("users/order_details")
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    Call<String> order_details(@Header("x-access-token") String authorToken,@Query("order_id") String order_id);

    @FormUrlEncoded
    @Headers({"Content-Type: application/x-www-form-urlencoded"})
    @POST("users/order_cancel")
    Call<String> order_cancel(@Header("x-access-token") String authorToken, @Field("order_id") String order_id);
}
