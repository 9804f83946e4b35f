/*
 * Account sign-up form. validate() registers AwesomeValidation rules: name, phone, email, location
 * and both passwords must not be blank, the confirmation must match and the email must have a
 * valid format. RegisterUser posts name, mobile, password, email and city to the register
 * endpoint. A 200 reply stores the returned access key and opens ActivityLogin as a fresh task. A
 * failed reply is either a "reason" list, whose entries are routed to the matching field's error,
 * or a single message shown as a toast.
 */
package com.js.jeddahhomedelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityRegister extends AppCompatActivity
{

    /**
     * Form inputs; et_location supplies the value posted under the key "city".
     */
    private TextInputEditText et_name;
    private TextInputEditText et_phone_number;
    private TextInputEditText et_email;
    private TextInputEditText et_location;
    private TextInputEditText et_confirm_password;
    private TextInputEditText et_password;



    private AwesomeValidation awesomeValidation;
    private RetrofitInterface retrofitInterface;
    private CustomProgressBar customProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        retrofitInterface = RetrofitClient.getClient(this).create(RetrofitInterface.class);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        customProgressBar = new CustomProgressBar();

        et_name = findViewById(R.id.et_name);
        et_phone_number = findViewById(R.id.et_phone_number);
        et_password = findViewById(R.id.et_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        et_email = findViewById(R.id.et_email);
        et_location = findViewById(R.id.et_location);
        updateUI();


    }
    private void updateUI()
    {
        // The request is sent only after every local rule passes, so no field reaches the server
        // blank.
        findViewById(R.id.btn_register).setOnClickListener((View v) -> {
            if (validate()) {
                RegisterUser();
            }
        });
        findViewById(R.id.iv_back).setOnClickListener((View v) -> {
            onBackPressed();
        });



    }

    private boolean validate()
    {
        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_name, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name_empty);
        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_phone_number, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_tel_empty);

        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_password , "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_password_empty);
        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_confirm_password, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_conf_password_empty);
        // The confirmation must equal the password: "pass1" against "pass2" marks the confirm
        // field with err_password_match.
        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_confirm_password, R.id.et_password, R.string.err_password_match);

        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_email, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_email_empty);
        // The email is checked twice: the blank rule reports an empty field, and the
        // Patterns.EMAIL_ADDRESS rule reports a malformed one such as "name@".
        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_email, Patterns.EMAIL_ADDRESS, R.string.err_email_wrong);

        awesomeValidation.addValidation(ActivityRegister.this, R.id.et_location, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_location_empty);

        return awesomeValidation.validate();
    }
    private void RegisterUser() {


        customProgressBar.showProgress(this, false);

        Map<String, Object> map = new HashMap<>();
        map.put("name", et_name.getText().toString().trim());
        map.put("mobile", et_phone_number.getText().toString().trim());
        map.put("password", et_password.getText().toString().trim());
        map.put("email", et_email.getText().toString().trim());
        // The location is sent as "city", the same name the server uses in the reason params
        // handled below.
        map.put("city", et_location.getText().toString().trim());

        Call<String> call = retrofitInterface.register(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                customProgressBar.hideProgress();
                try {
                    if (response.isSuccessful()) {
                        JSONObject obj = new JSONObject(response.body());
                        if (response.code() == 200) {
                            // Only the key is saved; is_login is not written here, so
                            // ActivityLogin's auto-skip depends on the flag's existing value.
                            String access_key=obj.getString("access_key");

                            MySharedPreference.getInstance(ActivityRegister.this).saveString("access_key",access_key);

                            Intent intent = new Intent(ActivityRegister.this, ActivityLogin.class);
                            // Clearing the task removes this form, so back from the login screen
                            // does not return to it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("email_address",et_email.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        }
                        // Shown for any 2xx, including after the 200 navigation has started.
                        Toast.makeText(ActivityRegister.this, obj.getString("message"), Toast.LENGTH_SHORT).show();

                    } else {
                        JSONObject obj = new JSONObject(response.errorBody().string());

                        // Field-level errors arrive as a "reason" array of objects with "param"
                        // and "msg"; without that array the top-level "message" is toasted
                        // instead.
                        if(obj.has("reason")) {


                            // Each entry is matched case-insensitively on "param":
                            // {"param":"Mobile","msg":"taken"} sets the error on the phone field.
                            // Several entries can mark several fields in one reply.
                            for (int i = 0; i < obj.getJSONArray("reason").length(); i++) {

                                if(obj.getJSONArray("reason").getJSONObject(i).getString("param").equalsIgnoreCase("name")){
                                    et_name.setError(obj.getJSONArray("reason").getJSONObject(i).getString("msg"));
                                }else if(obj.getJSONArray("reason").getJSONObject(i).getString("param").equalsIgnoreCase("mobile")) {
                                    et_phone_number.setError(obj.getJSONArray("reason").getJSONObject(i).getString("msg"));
                                }else if(obj.getJSONArray("reason").getJSONObject(i).getString("param").equalsIgnoreCase("password")) {
                                        et_password.setError(obj.getJSONArray("reason").getJSONObject(i).getString("msg"));
                                }else if(obj.getJSONArray("reason").getJSONObject(i).getString("param").equalsIgnoreCase("email")){
                                    et_email.setError(obj.getJSONArray("reason").getJSONObject(i).getString("msg"));
                                }else if(obj.getJSONArray("reason").getJSONObject(i).getString("param").equalsIgnoreCase("city")) {
                                    et_location.setError(obj.getJSONArray("reason").getJSONObject(i).getString("msg"));
                                }
                                else {
                                    // A param with no matching field, such as "address", has
                                    // nowhere to attach, so its message is toasted; several such
                                    // entries give several toasts.
                                    Toast.makeText(ActivityRegister.this, obj.getJSONArray("reason").getJSONObject(i).getString("msg"), Toast.LENGTH_SHORT).show();
                                }


                            }
                        }
                        else
                        {
                            Toast.makeText(ActivityRegister.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network and conversion failures never reach onResponse; the shared handler
                // decides what the user is shown.
                customProgressBar.hideProgress();

                CommonServerActions commonServerActions = new CommonServerActions(ActivityRegister.this);
                commonServerActions.onRequestFailedRetrofit(call, t);
            }
        });
    }


}
