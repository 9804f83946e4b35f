/*
 * Shows a password-reset screen that checks the typed email and sends it to the server's
 * forgot-password endpoint. onCreate sets up the Retrofit service, the validator and the progress
 * bar, then updateUI wires the buttons. A tap on verify runs validate and, only if it passes,
 * userForgotPassword, which shows progress and sends the request without blocking. The reply shows
 * the server's message, and a 200 opens the code-entry screen with the same email.
 */
package com.js.jeddahhomedelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.textfield.TextInputEditText;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPassword extends AppCompatActivity {

    TextInputEditText et_email;

    private AwesomeValidation awesomeValidation;
    private CustomProgressBar customProgressBar;
    private RetrofitInterface retrofitInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_activity);
        // The Retrofit service is built once here and reused for every request this screen sends.
        retrofitInterface = RetrofitClient.getClient(ForgotPassword.this).create(RetrofitInterface.class);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        customProgressBar = new CustomProgressBar();
        et_email = findViewById(R.id.et_email);
        // The email field must be looked up before updateUI runs, since the verify handler reads
        // it through validate and userForgotPassword.
        updateUI();
    }
    private void updateUI() {

        findViewById(R.id.btn_verify).setOnClickListener(v -> {
            if (validate()){
                userForgotPassword();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(v -> {
            onBackPressed();
        });
    }
    /**
     * The progress bar is hidden in both onResponse and onFailure, so every request that was sent
     * ends with it dismissed.
     */
    private void userForgotPassword() {
        customProgressBar.showProgress(ForgotPassword.this, false);
        // The trimmed text is taken before the call and is captured by the callback, so the next
        // screen gets the address that was actually sent.
        String email = et_email.getText().toString().trim();

        retrofitInterface.forgot_password(email).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                customProgressBar.hideProgress();
                try {
                    // isSuccessful covers every 2xx reply, so a 201 still shows the message, but
                    // only a 200 goes on to the code screen.
                    if (response.isSuccessful()) {
                        JSONObject object = new JSONObject(response.body());
                        Toast.makeText(ForgotPassword.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        if (response.code()==200){
                            Intent intent = new Intent(ForgotPassword.this, ActivityForgotPassCode.class);
                            // The next screen receives the address under the key "email_address".
                            intent.putExtra("email_address", email);
                            startActivity(intent);
                        }
                    } else {
                        // On a non-2xx reply the server's JSON is read from the error body. A body
                        // that isn't JSON or has no "message" field ends up in the catch, and no
                        // toast is shown.
                        JSONObject object = new JSONObject(response.errorBody().string());
                        Toast.makeText(ForgotPassword.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                customProgressBar.hideProgress();
                // Transport failures, such as no connection or a timeout, are handed to
                // CommonServerActions so they are handled the same way as on other screens.
                new CommonServerActions(ForgotPassword.this).onRequestFailedRetrofit(call, t);
            }
        });
    }
    private boolean validate() {

        //Email
        awesomeValidation.addValidation(this, R.id.et_email, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_email_empty);
        awesomeValidation.addValidation(this, R.id.et_email, Patterns.EMAIL_ADDRESS, R.string.err_email_valid);

        // validate reports false if any registered rule fails, and the failing field shows its
        // error in the BASIC style.
        return awesomeValidation.validate();
    }
}
