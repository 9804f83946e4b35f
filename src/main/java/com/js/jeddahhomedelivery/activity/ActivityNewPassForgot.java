/*
 * Final step of password recovery. It collects a new password twice and posts it, with the email
 * carried in the "email_address" extra, to update_password_customer. Without that extra the screen
 * closes immediately. A 200 reply sends the user to ActivityLogin in a cleared task, so the
 * recovery screens cannot be reached with back. Other replies show the server message, and network
 * failures go to CommonServerActions.
 */
package com.js.jeddahhomedelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityNewPassForgot extends AppCompatActivity {

    private RetrofitInterface retrofitInterface;
    private CustomProgressBar customProgressBar;
    private AwesomeValidation awesomeValidation;

    TextInputEditText et_password;
    TextInputEditText et_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_new_forgot_password);

        // The email is read again from the intent in changePassword, so the activity must not run
        // without it; in that case it backs out before any view is wired.
        if (getIntent().hasExtra("email_address")) {
            retrofitInterface = RetrofitClient.getClient(this).create(RetrofitInterface.class);
            awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
            customProgressBar = new CustomProgressBar();

            et_password = findViewById(R.id.et_password);
            et_confirm_password = findViewById(R.id.et_confirm_password);
            updateUI();
        }else
        {
            onBackPressed();
        }
    }
    private void updateUI()
    {
        findViewById(R.id.btn_confirm).setOnClickListener((View v) -> {
            if (validate()) {
                changePassword();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener((View v) -> {
            onBackPressed();
        });



    }
    private boolean validate() {
        // Both fields must contain a non-whitespace character, and the confirmation must equal the
        // password: "abc1" against "abc2" fails on the third rule.
        awesomeValidation.addValidation(ActivityNewPassForgot.this, R.id.et_password, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_password_empty);
        awesomeValidation.addValidation(ActivityNewPassForgot.this, R.id.et_confirm_password, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_cpassword_empty);
        awesomeValidation.addValidation(ActivityNewPassForgot.this, R.id.et_confirm_password, R.id.et_password, R.string.err_cpassword_match);
        return awesomeValidation.validate();
    }

    private void changePassword() {


        customProgressBar.showProgress(this, false);

        Map<String, Object> map = new HashMap<>();
        map.put("email", getIntent().getStringExtra("email_address"));
        // Only the first field is sent, trimmed; the confirmation is checked locally and never
        // posted.
        map.put("password", et_password.getText().toString().trim());

        Call<String> call = retrofitInterface.update_password_customer(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Dismissed before parsing, so a parse failure cannot leave the progress indicator
                // on screen.
                customProgressBar.hideProgress();
                try {

                    if (response.isSuccessful()) {

                        JSONObject obj = new JSONObject(response.body());
                        Toast.makeText(ActivityNewPassForgot.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        // Only exactly 200 moves on; another 2xx shows the message and keeps the
                        // form open.
                        if (response.code() == 200) {
                            Intent intent = new Intent(ActivityNewPassForgot.this, ActivityLogin.class);
                            // Clearing the task drops ForgotPassword, the code screen and this
                            // screen from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Non-2xx replies carry their message in the error body; unreadable or
                        // non-JSON bodies are only logged.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        Toast.makeText(ActivityNewPassForgot.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                customProgressBar.hideProgress();

                CommonServerActions commonServerActions = new CommonServerActions(ActivityNewPassForgot.this);
                commonServerActions.onRequestFailedRetrofit(call, t);
            }
        });


    }
}
