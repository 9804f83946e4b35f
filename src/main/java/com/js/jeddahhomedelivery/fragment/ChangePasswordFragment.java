/*
 * Lets a signed-in user change their password: once the form passes validation, the old and new
 * passwords are posted with the stored access key, and the server's message is shown as a toast.
 * onViewCreated sets up the client, validator, token and button handlers. btn_confirm runs
 * validate and then changePassword, and the back icon navigates up. The request is asynchronous,
 * so the callbacks hide the progress indicator first and then check that the fragment still has a
 * context before touching the UI.
 */
package com.js.jeddahhomedelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.RegexTemplate;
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

public class ChangePasswordFragment extends Fragment {

    private NavController navController;
    private RetrofitInterface retrofitInterface;
    private AwesomeValidation awesomeValidation;
    private String token;
    private CustomProgressBar customProgressBar;

    private TextInputEditText et_old_password, et_password;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.change_password_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
        retrofitInterface = RetrofitClient.getClient(getContext()).create(RetrofitInterface.class);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The access key is read once here and sent as-is with the request, so a key saved later
        // is not seen by this screen.
        token = MySharedPreference.getInstance(getContext()).getString("access_key");
        customProgressBar = new CustomProgressBar();

        et_password = view.findViewById(R.id.et_password);
        et_old_password = view.findViewById(R.id.et_old_password);

        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    changePassword();
                }
            }
        });

        // Passing a null DrawerLayout makes navigateUp only pop the back stack, with no drawer to
        // open.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> NavigationUI.navigateUp(navController, (DrawerLayout) null));
    }

    private void changePassword() {
        customProgressBar.showProgress(getContext(), true);
        // The server takes the old password under password and the new one under new_password.
        // Both are trimmed, so surrounding spaces are never sent.
        Map<String, Object> map = new HashMap<>();
        map.put("password", et_old_password.getText().toString().trim());
        map.put("new_password", et_password.getText().toString().trim());
        retrofitInterface.change_password(token, map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                customProgressBar.hideProgress();
                // A reply that comes after the screen has gone has nowhere to show.
                if (getContext() == null) {
                    return;
                }
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Only an exact 200 leaves the screen. Any other successful code still
                        // shows the message but keeps the form open.
                        if (response.code() == 200) {
                            NavigationUI.navigateUp(navController, (DrawerLayout) null);
                        }
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    } else {
                        // On an error status the body comes from errorBody and is expected to be
                        // JSON with a message field. A parse or read failure is only printed, so
                        // the user sees no toast.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                customProgressBar.hideProgress();
                if (getContext() == null) {
                    return;
                }
                // Network and conversion failures are handed to the shared handler together with
                // the call and its cause.
                new CommonServerActions(getContext()).onRequestFailedRetrofit(call, t);
            }
        });
    }

    private boolean validate() {
        // The confirm field is looked up by id through the activity and never kept in a field. Its
        // last rule requires it to equal et_password, so a mismatch blocks the request.
        awesomeValidation.addValidation(getActivity(), R.id.et_old_password, RegexTemplate.NOT_EMPTY, R.string.err_old_password_empty);
        awesomeValidation.addValidation(getActivity(), R.id.et_password, RegexTemplate.NOT_EMPTY, R.string.err_password_empty);
        awesomeValidation.addValidation(getActivity(), R.id.et_confirm_password, RegexTemplate.NOT_EMPTY, R.string.err_cpassword_empty);
        awesomeValidation.addValidation(getActivity(), R.id.et_confirm_password, R.id.et_password, R.string.err_cpassword_match);
        return awesomeValidation.validate();
    }
}
