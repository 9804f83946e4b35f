/*
 * Loads the home screen's list of shop categories from the server, lets the user narrow it by
 * typing, and opens a category's screen when a row is tapped. onViewCreated sets up the network
 * interface, the views and the logout menu item, then calls getListData once. That method's
 * callback parses the reply and hands a non-empty list to setUpAdapter, which builds the adapter
 * and attaches the filter listener. The fields are assigned in onViewCreated and read later from
 * callbacks and listeners, so they must be set before getListData runs.
 */
package com.js.jeddahhomedelivery.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.activity.ActivityLogin;
import com.js.jeddahhomedelivery.adapters.ShopAdapter;
import com.js.jeddahhomedelivery.model.ShopModel;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private TextView tv_notfound;
    private RecyclerView recyclerview;
    private RetrofitInterface retrofitInterface;
    private String token;
    private CustomProgressBar customProgressBar;
    private Toolbar toolbar;
    private NavController navController;
    /**
     * Filter box. Its watcher is only added once a non-empty list has arrived, so typing before
     * then filters nothing.
     */
    private TextInputEditText et_filter;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves the view unattached, because the fragment machinery adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    // This event triggers after the onCreateView()
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored for the row click in setUpAdapter, which navigates with it.
        navController = Navigation.findNavController(view);
        retrofitInterface = RetrofitClient.getClient(getContext()).create(RetrofitInterface.class);
        // The access key is read once per view creation, so a later change to the stored key is
        // not seen until onViewCreated runs again.
        token = MySharedPreference.getInstance(getContext()).getString("access_key");
        customProgressBar = new CustomProgressBar();

        toolbar = view.findViewById(R.id.toolbar);
        recyclerview = view.findViewById(R.id.recyclerview);
        tv_notfound = view.findViewById(R.id.tv_notfound);
        et_filter = view.findViewById(R.id.et_filter);

        // Logout: clear the stored session and return to the login screen
        toolbar.getMenu().getItem(1).setOnMenuItemClickListener(item -> {
            // With no activity attached the click returns false, which leaves it unhandled.
            if (getActivity() != null) {
                MySharedPreference.getInstance(getContext()).saveString("access_key", "");
                MySharedPreference.getInstance(getContext()).saveBoolean("is_login", false);
                Intent intent = new Intent(getContext(), ActivityLogin.class);
                // These flags start the login screen in a fresh task and drop the existing back
                // stack, so Back from login cannot return here; finish() also closes the current
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getActivity().finish();
                return true;
            }
            return false;
        });

        getListData();
    }


    private void getListData() {
        // Progress is shown before enqueue and hidden first in both callbacks, so every outcome
        // closes it.
        customProgressBar.showProgress(getContext(), false);
        // Retrofit runs the call off the main thread and, on Android, delivers the callbacks on
        // the main thread, which is why views are touched directly in them.
        retrofitInterface.categories().enqueue(new Callback<String>() {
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
                        // isSuccessful accepts any 2xx code, but only exactly 200 is read as a
                        // list; a 201 reply shows its message field as a toast instead.
                        if (response.code() == 200) {
                            // The message field holds a JSON array here. It is turned back into a
                            // string so Gson can map it onto ShopModel objects, and the TypeToken
                            // supplies the generic list type.
                            ArrayList<ShopModel> mModellist = new Gson().fromJson(String.valueOf(jsonObject.getJSONArray("message")), new TypeToken<ArrayList<ShopModel>>() {
                            }.getType());
                            // An empty array, or a null from Gson, shows the not-found label and
                            // leaves any earlier adapter in place.
                            if (mModellist != null && mModellist.size() > 0) {
                                tv_notfound.setVisibility(View.GONE);
                                setUpAdapter(mModellist);
                            } else {
                                tv_notfound.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // For a non-2xx reply the error body is parsed as JSON and its message is
                        // toasted. A body without a message key lands in the catch and only prints
                        // a trace.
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
                // Network and conversion failures go to the shared handler, which is built fresh
                // with the current context.
                CommonServerActions commonServerActions = new CommonServerActions(getContext());
                commonServerActions.onRequestFailedRetrofit(call, t);
            }
        });
    }

    /**
     * Builds a vertical list over the given models. A tap passes the model's name at the tapped
     * position as the category argument to the category screen.
     */
    private void setUpAdapter(ArrayList<ShopModel> mModellist) {
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        final ShopAdapter shopAdapter = new ShopAdapter(mModellist, getContext(), new ShopAdapter.ShopAdapterRVAdapterListerner() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("category", mModellist.get(position).getName());
                navController.navigate(R.id.action_navigation_home_to_shopCategoryFragment, bundle);
            }
        });
        recyclerview.setAdapter(shopAdapter);

        et_filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Here s is the text before the edit, so this call filters by the old value; the
                // onTextChanged call that follows filters again by the new value.
                shopAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                shopAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
