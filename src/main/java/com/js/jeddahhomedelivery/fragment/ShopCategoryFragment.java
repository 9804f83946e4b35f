/*
 * Shows the shops of one category and opens a chosen shop's product screen. onViewCreated reads
 * the "category" argument, puts it in both title views and starts getListData with the access
 * token stored under "access_key". The reply's "message" JSON array becomes a list of
 * ShopCatogoryModel entries. A non-empty list fills the RecyclerView through setUpAdapter, and an
 * empty one shows the not-found text. Tapping a row navigates on with the category, the shop's id
 * and the shop's name.
 */
package com.js.jeddahhomedelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.adapters.ShopCategoryAdapter;
import com.js.jeddahhomedelivery.model.ShopCatogoryModel;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopCategoryFragment extends Fragment {

    private NavController navController;
    private RecyclerView recyclerview;
    private CustomProgressBar customProgressBar;
    private RetrofitInterface retrofitInterface;
    /**
     * Read once per view creation and sent as the first argument of getShops.
     */
    private String token;
    /**
     * Hidden when shops arrive and shown when the list is empty; left unchanged when the reply
     * fails or cannot be parsed.
     */
    private TextView tv_notfound;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_category_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed both by the back button and by row clicks in setUpAdapter, so it must be set
        // before either can run.
        navController = Navigation.findNavController(view);

        retrofitInterface = RetrofitClient.getClient(getContext()).create(RetrofitInterface.class);

        token = MySharedPreference.getInstance(getContext()).getString("access_key");

        customProgressBar = new CustomProgressBar();

        TextView tv_title_toolbar = view.findViewById(R.id.toolbar_title);
        recyclerview = view.findViewById(R.id.recyclerview);
        TextView tv_category_type = view.findViewById(R.id.tv_title);
        tv_notfound = view.findViewById(R.id.tv_notfound);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            NavigationUI.navigateUp(navController, (DrawerLayout) null);
        });

        // "category" is required: without it no request is made and the screen navigates straight
        // back up.
        if (getArguments() != null && getArguments().containsKey("category")) {

            String category = getArguments().getString("category");
            tv_title_toolbar.setText(category);
            tv_category_type.setText(category);
            getListData(category);

        } else {
            NavigationUI.navigateUp(navController, (DrawerLayout) null);
        }

    }

    private void getListData(String cat) {

        // Both callbacks hide the progress before checking getContext(), so it is dismissed even
        // when the fragment has already gone.
        customProgressBar.showProgress(getContext(), false);

        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // touched directly.
        retrofitInterface.getShops(token, cat).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                customProgressBar.hideProgress();
                // A reply that comes after the screen has gone has nowhere to show.
                if (getContext() == null) {
                    return;
                }

                try {
                    if (response.isSuccessful()) {

                        // A successful body is parsed as JSON whose "message" holds the shop
                        // array; on other 2xx codes it holds text instead.
                        JSONObject jsonRootObject = new JSONObject(response.body());
                        if (response.code() == 200) {

                            // The JSONArray is turned back into a string so Gson can map it onto
                            // the model list.
                            ArrayList<ShopCatogoryModel> arrayList = new Gson().fromJson(String.valueOf(jsonRootObject.getJSONArray("message")), new TypeToken<ArrayList<ShopCatogoryModel>>() {
                            }.getType());

                            if (arrayList != null && arrayList.size() > 0) {
                                tv_notfound.setVisibility(View.GONE);
                                setUpAdapter(arrayList, cat);
                            }else {
                                tv_notfound.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Reached for 2xx codes other than 200, for example 201, where
                            // "message" is shown as a toast.
                            Toast.makeText(getContext(), jsonRootObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Error bodies are expected to be JSON with a "message" field; if parsing
                        // fails, the exception is only printed and nothing is shown.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                customProgressBar.hideProgress();
                if (getContext() == null) {
                    return;
                }
                // Transport failures, such as no connection or a timeout, are handed to the shared
                // handler.
                new CommonServerActions(getContext()).onRequestFailedRetrofit(call,t);
            }
        });
    }

    /**
     * Each call installs a new layout manager and adapter, replacing any earlier ones.
     */
    private void setUpAdapter(ArrayList<ShopCatogoryModel> mModelArrayList, String category) {


        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        final ShopCategoryAdapter mAdapter = new ShopCategoryAdapter(mModelArrayList, getContext(), new ShopCategoryAdapter.ShopCategoryAdapterRVAdapterListerner() {
            @Override
            public void onItemClick(View v, int position) {

                Bundle args = new Bundle();
                args.putString("category", category);
                // position indexes the same list given to the adapter. The id is stored as a
                // string because the next screen reads its arguments as strings.
                args.putString("shop_id", String.valueOf(mModelArrayList.get(position).getId()));
                args.putString("shop", String.valueOf(mModelArrayList.get(position).getShopName()));
                // The target screen requires both "shop_id" and "category", and it uses "shop" as
                // its toolbar title.
                navController.navigate(R.id.action_shopCategoryFragment_to_shopSubCategoryFragment,args);
            }
        });
        recyclerview.setAdapter(mAdapter);
    }
}
