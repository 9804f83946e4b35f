/*
 * Second step of password recovery. It shows the email passed in the "email_address" extra, takes
 * a four-character code from a PinView and posts it with that email to verify_forgot_customer. The
 * views and client are set up only when the extra is present; otherwise the screen backs out at
 * once. An HTTP 200 reply forwards the same email to ActivityNewPassForgot. Server messages are
 * shown as toasts, and transport failures are handed to CommonServerActions.
 */
package com.js.jeddahhomedelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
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

public class ActivityForgotPassCode extends AppCompatActivity {

    private RetrofitInterface retrofitInterface;
    private CustomProgressBar customProgressBar;

    TextView tv_email;
    PinView pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_code_forgot_password);
        // The email is needed both for the label and for the request, so without it nothing is
        // initialised and the activity leaves immediately.
        if(getIntent().hasExtra("email_address")) {
            retrofitInterface = RetrofitClient.getClient(this).create(RetrofitInterface.class);
            customProgressBar = new CustomProgressBar();
            tv_email = findViewById(R.id.tv_email);
            pinView = findViewById(R.id.pinView);
            updateUI();
        }
        else
        {
            onBackPressed();
        }
    }

    private void updateUI()
    {

        // Puts the localized label and the address on two separate lines of the same TextView.
        tv_email.setText(String.format("%s\n%s",tv_email.getContext().getString(R.string.your_email),getIntent().getStringExtra("email_address")));

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts exactly four characters only; an empty or three-character entry shows
                // the toast and sends nothing.
                if(pinView.getText() !=null && !pinView.getText().toString().equalsIgnoreCase("") && pinView.getText().length()==4) {
                    verifyCode(getIntent().getStringExtra("email_address"));
                }
                else
                {
                    Toast.makeText(ActivityForgotPassCode.this,"Please enter valid code",Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener((View v)->{
            onBackPressed();
        });
    }

    private void verifyCode(final String email_address)
    {

        // Shown before the request and hidden as the first step of both callbacks, so every
        // outcome dismisses it.
        customProgressBar.showProgress(this, false);

        String str_code = pinView.getText().toString().trim();
        // The code is posted as a number, so leading zeros are dropped: an entry of "0042" is sent
        // as 42.
        int verification_code= Integer.parseInt(str_code);



        Map<String, Object> map = new HashMap<>();
        map.put("email", email_address);
        map.put("code", verification_code);

        Call<String> call = retrofitInterface.verify_forgot_customer(map);
        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                customProgressBar.hideProgress();
                try
                {

                    if (response.isSuccessful())
                    {

                        JSONObject obj = new JSONObject(response.body());
                        Toast.makeText(ActivityForgotPassCode.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        // Only exactly 200 moves on; another 2xx such as 201 still shows the
                        // message but leaves the user on this screen.
                        if (response.code() == 200) {
                            Intent intent = new Intent(ActivityForgotPassCode.this, ActivityNewPassForgot.class);
                            intent.putExtra("email_address",email_address);
                            startActivity(intent);
                        }

                    } else {
                        // Error bodies are parsed as JSON with a "message" field; if parsing
                        // fails, the exception is only logged and the user sees no toast.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        Toast.makeText(ActivityForgotPassCode.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }



                } catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                customProgressBar.hideProgress();

                CommonServerActions commonServerActions = new CommonServerActions(ActivityForgotPassCode.this);
                commonServerActions.onRequestFailedRetrofit(call, t);
            }
        });


    }
}
