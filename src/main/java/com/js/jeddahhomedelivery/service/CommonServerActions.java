/*
 * Shows the user a short Toast after a failed Retrofit call, choosing the message by the kind of
 * Throwable. The constructor also builds a RetrofitInterface from the shared Retrofit client.
 */
package com.js.jeddahhomedelivery.service;

import android.content.Context;
import android.widget.Toast;

import java.net.SocketTimeoutException;

import retrofit2.Call;

public class CommonServerActions {
    private RetrofitInterface retrofitInterface;
    private Context context;

    public CommonServerActions(Context context) {
        this.context = context;
        retrofitInterface = RetrofitClient.getClient(context).create(RetrofitInterface.class);
    }

    /**
     * The call argument is not read. Checks run in order, and any other Throwable, including other
     * IOExceptions, gets the generic message.
     */
    public void onRequestFailedRetrofit(Call<String> call, Throwable t) {
        if (t instanceof SocketTimeoutException) {
            Toast.makeText(context, "Connection is too slow", Toast.LENGTH_SHORT).show();
        } else if (t instanceof NoConnectivityException) {
            Toast.makeText(context, "No internet Connection", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast.makeText(context, "Something went wrong please try again later", Toast.LENGTH_SHORT).show();
        }
    }
}
