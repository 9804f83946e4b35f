/*
 * Entry screen for authentication. On create it checks the stored access_key and is_login flag
 * and, when both indicate a session, jumps straight to ActivityHome; otherwise it wires up the
 * form. Login posts the trimmed mobile number and password to the login endpoint. A 200 reply
 * stores the user profile, the access key and is_login, then opens ActivityHome as a new task. The
 * register and forgot-password links start their activities on top of this one.
 */
package com.js.jeddahhomedelivery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.UserModel;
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

public class ActivityLogin extends AppCompatActivity {

    private AwesomeValidation awesomeValidation;
    private RetrofitInterface retrofitInterface;
    private CustomProgressBar customProgressBar;


    TextInputEditText  et_phone_number;
    TextInputEditText  et_password;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        String access_key = MySharedPreference.getInstance(this).getString("access_key");
        boolean is_login = MySharedPreference.getInstance(this).getBoolean("is_login");
        // Skipping the form needs both a non-blank key and is_login true; a saved key alone, such
        // as the one registration writes, is not enough.
        if(access_key !=null && !access_key.trim().equals("") && is_login) {
            gotoMainActivty();
        }
        else
        {
            setContentView(R.layout.activity_login);
            // The client, validator, progress bar and fields are created only on this branch, and
            // the listeners that use them are attached in updateUI, which is called only here.
            retrofitInterface = RetrofitClient.getClient(this).create(RetrofitInterface.class);
            awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
            customProgressBar = new CustomProgressBar();

            et_phone_number = findViewById(R.id.et_phone_number);
            et_password = findViewById(R.id.et_password);

            updateUI();
        }
    }

    private void updateUI()
    {
        findViewById(R.id.btn_register).setOnClickListener(v ->gotoRegisterActivty());

        findViewById(R.id.btn_login).setOnClickListener(v ->{

            if(validate())
            {
                userLogin();
            }
        });

        findViewById(R.id.tv_forgot_password).setOnClickListener(v ->{
            gotoForgotPassword();
        });


    }

    private boolean validate()
    {
        // The pattern passes any text with at least one non-whitespace character: "  " fails, " 5"
        // passes.
        awesomeValidation.addValidation(ActivityLogin.this, R.id.et_phone_number, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_tel_empty);
        awesomeValidation.addValidation(ActivityLogin.this, R.id.et_password , "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_password_empty);


        // Returns true only when every registered rule passes; failing fields are marked with the
        // string resources given above.
        return  awesomeValidation.validate();
    }

    private void gotoRegisterActivty()
    {
        Intent i=new Intent(this, ActivityRegister.class);
        startActivity(i);
    }
    private void gotoMainActivty()
    {
        Intent i=new Intent(this, ActivityHome.class);
        // Clearing the task means back from ActivityHome exits the app instead of returning to
        // this form.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }
    private void gotoForgotPassword()
    {
        Intent intent= new Intent(this,ForgotPassword.class);
        startActivity(intent);
    }

    private void userLogin(){


        customProgressBar.showProgress(this, false);

        Map<String, Object> map = new HashMap<>();
        // Both values are trimmed before sending, so a password typed with trailing spaces is
        // posted without them.
        map.put("mobile", et_phone_number.getText().toString().trim());
        map.put("password", et_password.getText().toString().trim());

        Call<String> call = retrofitInterface.login(map);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                customProgressBar.hideProgress();
                try {
                    if (response.isSuccessful()) {
                        JSONObject obj = new JSONObject(response.body());
                        // Session data is written only on exactly 200. The "user" object is parsed
                        // into a UserModel with Gson, and the profile, key and flag are all saved
                        // before navigating, so ActivityHome and later launches find the session.
                        if(response.code() == 200) {
                            String access_key=obj.getString("access_key");
                            UserModel userModel=new Gson().fromJson(String.valueOf(obj.getJSONObject("user")), new TypeToken<UserModel>(){}.getType());
                            MySharedPreference.getInstance(ActivityLogin.this).saveModel("user_profile",userModel);
                            MySharedPreference.getInstance(ActivityLogin.this).saveString("access_key",access_key);
                            MySharedPreference.getInstance(ActivityLogin.this).saveBoolean("is_login",true);

                            gotoMainActivty();
                        }
                        // Runs for 200 and for any other 2xx, so the server message is toasted on
                        // both success paths, even after navigation has started.
                        Toast.makeText(ActivityLogin.this, obj.getString("message"), Toast.LENGTH_SHORT).show();

                    } else {
                        // Non-2xx replies are read from the error body; a body that is not JSON or
                        // lacks "message" is only logged.
                        JSONObject obj = new JSONObject(response.errorBody().string());
                        Toast.makeText(ActivityLogin.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                customProgressBar.hideProgress();

                CommonServerActions commonServerActions = new CommonServerActions(ActivityLogin.this);
                commonServerActions.onRequestFailedRetrofit(call, t);
            }
        });
    }








}
