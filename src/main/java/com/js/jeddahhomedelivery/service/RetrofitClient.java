/*
 * Provides the app-wide Retrofit instance. Its OkHttp client logs traffic, keeps cookies in an
 * in-memory CookieManager and refuses requests while offline. It uses a 30 s connect timeout and a
 * 40 s read timeout. Responses go through the scalars converter, so callers get raw body text and
 * parse it themselves.
 */
package com.js.jeddahhomedelivery.service;

import android.content.Context;

import com.js.jeddahhomedelivery.BuildConfig;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {
    private static final String BASE_URL = "https://shop-backend.example/";
    private static Retrofit retrofit;


    /**
     * A new OkHttp client is built on every call, but Retrofit is built only while the cached
     * field is null. Later callers therefore get the first instance, with the client and context
     * captured at that time.
     */
    public static Retrofit getClient(Context context) {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Request bodies carry passwords and tokens, so they are only logged in debug builds
        interceptor.level(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // Fails fast with NoConnectivityException when the device is offline
        Interceptor connectivityInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // Throwing here stops the chain before any network use. Retrofit hands the
                // exception to the call's failure callback, which CommonServerActions turns into
                // the offline message.
                if (!NetworkUtil.isOnline(context)) {
                    throw new NoConnectivityException();
                }

                Request request = chain.request();
                // The rebuilt request keeps the same URL, headers and body as the original.
                request = request.newBuilder().build();

                return chain.proceed(request);
            }
        };


        // Interceptors run in the order added, so the logging interceptor wraps the connectivity
        // check and also sees requests that check rejects.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .cookieJar(new JavaNetCookieJar(cookieManager)).addInterceptor(interceptor)
                .addInterceptor(connectivityInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS).build();

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("backend.url", BASE_URL))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

}
