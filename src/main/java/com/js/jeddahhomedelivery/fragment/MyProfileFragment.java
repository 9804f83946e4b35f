/*
 * Shows the user's profile in an editable form, filled from the copy cached in shared preferences,
 * and sends edits to the server. onViewCreated reads the token and the cached UserModel, wires the
 * change-password link and the update button, then calls updateUI to fill the fields. The update
 * button runs validate, and only when every rule passes does updateInfo post the trimmed field
 * values. A 200 reply writes the same values back into the cached model, so the form and the cache
 * agree. userModel is the one object shared by the load, the save and the cache.
 */
package com.js.jeddahhomedelivery.fragment;

import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.UserModel;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileFragment extends Fragment {

    private TextInputEditText et_name;
    private TextInputEditText et_phone_number;
    private TextInputEditText et_email;
    private TextInputEditText et_location;
    private RetrofitInterface retrofitInterface;
    private String token;
    private CustomProgressBar customProgressBar;
    private AwesomeValidation awesomeValidation;
    private NavController navController;
    /**
     * May be null when Gson has nothing to parse. In that case updateUI leaves the form empty, and
     * a successful update creates the model.
     */
    private UserModel userModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_profile_fragment, container, false);
    }

    // This event triggers after the onCreateView()
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
        retrofitInterface = RetrofitClient.getClient(getContext()).create(RetrofitInterface.class);
        // BASIC style marks each failing field with its error message.
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        token = MySharedPreference.getInstance(getContext()).getString("access_key");
        // The cached profile is stored as JSON and read back through Gson into a UserModel.
        userModel = new Gson().fromJson(MySharedPreference.getInstance(getContext()).getModel("user_profile"), UserModel.class);
        customProgressBar = new CustomProgressBar();

        et_name = view.findViewById(R.id.et_name);
        et_phone_number = view.findViewById(R.id.et_phone_number);
        et_email = view.findViewById(R.id.et_email);
        et_location = view.findViewById(R.id.et_location);

        view.findViewById(R.id.tv_change_password).setOnClickListener(v ->
                navController.navigate(R.id.action_myProfileFragment_to_changePasswordFragment));

        // updateInfo runs only when validate returns true.
        view.findViewById(R.id.btn_update).setOnClickListener(v -> {
            if (validate()) {
                updateInfo();
            }
        });

        // Called after all four fields are looked up, because it writes into them.
        updateUI();
    }

    // Fills the form with the locally stored profile
    private void updateUI() {
        if (userModel != null) {
            // Each field is set only when the cached value is non-null and non-empty; a blank
            // value leaves the field as it was inflated.
            if (userModel.getName() != null && !userModel.getName().equalsIgnoreCase("")) {
                et_name.setText(userModel.getName());
            }
            if (userModel.getMobile() != null && !userModel.getMobile().equalsIgnoreCase("")) {
                et_phone_number.setText(userModel.getMobile());
            }
            if (userModel.getEmail() != null && !userModel.getEmail().equalsIgnoreCase("")) {
                et_email.setText(userModel.getEmail());
            }
            if (userModel.getCity() != null && !userModel.getCity().equalsIgnoreCase("")) {
                et_location.setText(userModel.getCity());
            }
        }
    }

    private void updateInfo() {
        customProgressBar.showProgress(getContext(), true);
        // The keys sent are name, phone, email and address. The location field goes out as
        // address, while the cache stores the same text as city.
        Map<String, Object> params = new HashMap<>();
        // Values are trimmed before sending, so "  Ali  " is sent as "Ali".
        params.put("name", et_name.getText().toString().trim());
        params.put("phone", et_phone_number.getText().toString().trim());
        params.put("email", et_email.getText().toString().trim());
        params.put("address", et_location.getText().toString().trim());
        retrofitInterface.update_profile(token, params).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                customProgressBar.hideProgress();
                // A reply that comes after the screen has gone has nowhere to show.
                if (getContext() == null) {
                    return;
                }
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Only a 200 response updates the local cache; with none cached, the saved
                        // form becomes the cached profile.
                        if (response.code() == 200) {
                            if (userModel == null) {
                                userModel = new UserModel();
                            }
                            // These values are read from the fields again when the reply arrives,
                            // not taken from params, and the model is then saved back under the
                            // same key.
                            userModel.setName(et_name.getText().toString().trim());
                            userModel.setMobile(et_phone_number.getText().toString().trim());
                            userModel.setEmail(et_email.getText().toString().trim());
                            userModel.setCity(et_location.getText().toString().trim());
                            MySharedPreference.getInstance(getContext()).saveModel("user_profile", userModel);
                        }
                        // The server message is toasted for any 2xx reply, whether or not the
                        // cache was updated.
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-2xx reply toasts the error body's message. A missing key or an
                        // unreadable body ends in the catch and only prints a trace.
                        JSONObject errorObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(getContext(), errorObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                customProgressBar.hideProgress();
                if (getContext() == null) {
                    return;
                }
                // Network and conversion failures go to the shared handler, built with the current
                // context.
                CommonServerActions commonServerActions = new CommonServerActions(getContext());
                commonServerActions.onRequestFailedRetrofit(call, t);
            }
        });
    }

    /**
     * Rules find their fields by id through the activity, so the fields must be in the activity's
     * current view hierarchy.
     */
    private boolean validate() {
        // The pattern needs at least one non-whitespace character after optional leading
        // whitespace: "  a" passes, while "" and "   " fail.
        awesomeValidation.addValidation(getActivity(), R.id.et_name, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name_empty);
        awesomeValidation.addValidation(getActivity(), R.id.et_phone_number, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_tel_empty);
        awesomeValidation.addValidation(getActivity(), R.id.et_location, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_city_empty);
        awesomeValidation.addValidation(getActivity(), R.id.et_email, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_email_empty);
        awesomeValidation.addValidation(getActivity(), R.id.et_email, Patterns.EMAIL_ADDRESS, R.string.err_email_valid);
        // Returns false if any rule fails, and each failing field shows its error message.
        return awesomeValidation.validate();
    }
}
