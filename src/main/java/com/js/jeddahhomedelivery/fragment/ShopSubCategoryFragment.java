/*
 * Lists a shop's products for a category, keeps the user's cart and leads to checkout. The cart is
 * cartItems, one list shared by ItemsAdapter and the add and remove callbacks. Every change to it
 * is written to shared preferences under "order_list", and adds also record the shop under
 * "order_shop_id". A category dropdown, filled from a separate request, reloads the products for
 * the same shop under the chosen name. Continue saves the cart and opens checkout with the shop
 * id, but only when the cart is not empty.
 */
package com.js.jeddahhomedelivery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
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
import com.js.jeddahhomedelivery.adapters.ItemsAdapter;
import com.js.jeddahhomedelivery.model.ItemsModel;
import com.js.jeddahhomedelivery.model.OrderModel;
import com.js.jeddahhomedelivery.model.ShopModel;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopSubCategoryFragment extends Fragment {

    private NavController navController;
    private RecyclerView recyclerview;
    private CustomProgressBar customProgressBar;
    private RetrofitInterface retrofitInterface;
    private String token;
    private AutoCompleteTextView dropdown_cat;
    private TextView tv_notfound;
    private LinearLayout ll_data_layout;
    /**
     * A copy-on-write list lets onRemoveCartClick remove entries while looping over it: the loop
     * walks a snapshot, so no ConcurrentModificationException is thrown.
     */
    private CopyOnWriteArrayList<OrderModel> cartItems;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.shop_sub_category_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navController = Navigation.findNavController(view);

        retrofitInterface = RetrofitClient.getClient(getContext()).create(RetrofitInterface.class);

        token = MySharedPreference.getInstance(getContext()).getString("access_key");

        customProgressBar = new CustomProgressBar();

        // The cart is rebuilt from storage on every view creation, so items added on earlier
        // visits to this shop come back into this list. A cart holds one shop's items: another
        // shop's stored cart stays out of it, and the first item added here replaces it.
        cartItems = new CopyOnWriteArrayList<>();

        // The stored cart is restored only when it is non-empty and its recorded shop id equals
        // the "shop_id" argument. For example, a stored "7" against an argument of "7" restores
        // it, while "7" against "9" leaves the cart empty.
        String order_list = MySharedPreference.getInstance(getContext()).getString("order_list");
        if (order_list != null && !order_list.equalsIgnoreCase("") && getArguments() != null
                && MySharedPreference.getInstance(getContext()).getString("order_shop_id").equals(getArguments().getString("shop_id"))) {
            ArrayList<OrderModel> arrayList = new Gson().fromJson(order_list, new TypeToken<ArrayList<OrderModel>>() {
            }.getType());
            cartItems.addAll(arrayList);
        }

        TextView tv_title_toolbar = view.findViewById(R.id.toolbar_title);
        ll_data_layout = view.findViewById(R.id.ll_data_layout);
        recyclerview = view.findViewById(R.id.recyclerview);
        dropdown_cat = view.findViewById(R.id.dropdown_cat);
        tv_notfound = view.findViewById(R.id.tv_notfound);
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            NavigationUI.navigateUp(navController, (DrawerLayout) null);
        });

        // Both "shop_id" and "category" are required; otherwise no request is made and the screen
        // navigates back up.
        if (getArguments() != null && getArguments().containsKey("shop_id") && getArguments().containsKey("category")) {

            String category = getArguments().getString("category");
            String shopid = getArguments().getString("shop_id");
            tv_title_toolbar.setText(getArguments().getString("shop"));

            // Both requests start at once. The dropdown reply only wires listeners, so the order
            // in which the replies arrive does not matter.
            setUpDropDown(shopid);
            getListData(shopid, category);

            view.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty cart blocks checkout and shows a toast instead.
                    if (cartItems != null && cartItems.size() > 0) {

                        // Saved again here so the stored list matches the in-memory one, even when
                        // the cart was only restored and never edited.
                        MySharedPreference.getInstance(getContext()).saveString("order_list", new Gson().toJson(cartItems));

                        Bundle args = new Bundle();
                        args.putString("shop_id", shopid);
                        // Only "shop_id" is passed; the cart itself travels through shared
                        // preferences.
                        navController.navigate(R.id.action_shopSubCategoryFragment_to_checkoutFragment,args);
                    } else {
                        Toast.makeText(getContext(), R.string.please_add_item_cart, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            NavigationUI.navigateUp(navController, (DrawerLayout) null);
        }

    }

    private void getListData(String shopId, String category) {

        // Called again each time a dropdown category is picked, so the progress and list are
        // refreshed per category.
        customProgressBar.showProgress(getContext(), false);

        retrofitInterface.getProducts(token, category, shopId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                customProgressBar.hideProgress();
                // A reply that comes after the screen has gone has nowhere to show.
                if (getContext() == null) {
                    return;
                }

                try {
                    if (response.isSuccessful()) {

                        JSONObject jsonRootObject = new JSONObject(response.body());
                        if (response.code() == 200) {

                            ArrayList<ItemsModel> arrayList = new Gson().fromJson(String.valueOf(jsonRootObject.getJSONArray("message")), new TypeToken<ArrayList<ItemsModel>>() {
                            }.getType());

                            // The whole data layout is hidden when there are no products, and the
                            // not-found text takes its place.
                            if (arrayList != null && arrayList.size() > 0) {
                                tv_notfound.setVisibility(View.GONE);
                                ll_data_layout.setVisibility(View.VISIBLE);
                                setUpAdapter(arrayList);
                            }else{
                                tv_notfound.setVisibility(View.VISIBLE);
                                ll_data_layout.setVisibility(View.GONE);
                            }
                        } else {
                            // Reached for 2xx codes other than 200, where "message" is shown as
                            // text.
                            Toast.makeText(getContext(), jsonRootObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Parse failures of the error body are only printed, so the user sees
                        // nothing.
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
                new CommonServerActions(getContext()).onRequestFailedRetrofit(call,t);
            }
        });
    }

    /**
     * The adapter receives the fragment's own cartItems list, and the callbacks below edit that
     * same list.
     */
    private void setUpAdapter(ArrayList<ItemsModel> mModelList) {

        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        final ItemsAdapter mAdapter = new ItemsAdapter(mModelList, getContext(), cartItems, new ItemsAdapter.ItemsAdapterRVAdapterListerner() {
            @Override
            public void onAddToCartClick(View v, int position, String qty) {


                // Line total is quantity times unit price, for example qty "3" at price "2.5"
                // gives 7.5, in exact decimals. qty and the price must be decimal strings, or a
                // NumberFormatException is thrown.
                BigDecimal line_total = new BigDecimal(mModelList.get(position).getPrice()).multiply(new BigDecimal(qty));
                // The id is stored as a string, which is the form onRemoveCartClick compares
                // against.
                String product_id = String.valueOf(mModelList.get(position).getId());
                // The amount is kept as the decimal's string form, for example "7.5". Every add
                // appends a new entry, even when the same product is already in the cart.
                String amount = line_total.toPlainString();
                String product = mModelList.get(position).getName();
                String product_ar = mModelList.get(position).getNameArabic();

                // Constructor order is id, quantity, name, Arabic name, then line amount.
                OrderModel orderModel = new OrderModel(product_id, qty, product, product_ar, amount);
                cartItems.add(orderModel);

                // The cart is persisted after every add, and the shop id is recorded so a later
                // visit to this shop restores it.
                MySharedPreference.getInstance(getContext()).saveString("order_list", new Gson().toJson(cartItems));
                MySharedPreference.getInstance(getContext()).saveString("order_shop_id", getArguments().getString("shop_id"));

            }

            @Override
            public void onRemoveCartClick(View view, int pos) {

                // Every entry with the row's product id is removed, not just one. For example,
                // adding product 12 twice creates two entries, and a single remove clears both.
                for (OrderModel data : cartItems) {
                    if (String.valueOf(mModelList.get(pos).getId()).equals(data.getProductId())) {
                        cartItems.remove(data);
                    }
                }

                // "order_shop_id" is left as it was, so removing the last item stores an empty
                // JSON array for the same shop.
                MySharedPreference.getInstance(getContext()).saveString("order_list", new Gson().toJson(cartItems));
            }
        });
        recyclerview.setAdapter(mAdapter);
    }

    /**
     * Unlike the product request, this one shows no progress indicator.
     */
    private void setUpDropDown(String shopid) {

        retrofitInterface.categories().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getContext() == null) {
                    return;
                }

                try {
                    if (response.isSuccessful()) {

                        JSONObject jsonRootObject = new JSONObject(response.body());
                        if (response.code() == 200) {

                            // Each category arrives as a ShopModel, and only its name is used
                            // below.
                            ArrayList<ShopModel> arrayList = new Gson().fromJson(String.valueOf(jsonRootObject.getJSONArray("message")), new TypeToken<ArrayList<ShopModel>>() {
                            }.getType());

                            // The names keep the order of the reply; that order is also the index
                            // order used by item clicks.
                            ArrayList<String> shopArrayList = new ArrayList<>();

                            for (ShopModel data : arrayList) {
                                shopArrayList.add(data.getName());
                            }

                            // The adapter is rebuilt from the captured names on every tap, then
                            // the list is opened at once.
                            dropdown_cat.setOnClickListener(v -> {
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(dropdown_cat.getContext(),
                                        android.R.layout.simple_expandable_list_item_1, shopArrayList);
                                dropdown_cat.setAdapter(adapter);
                                dropdown_cat.showDropDown();
                            });

                            // The picked name becomes the category for a new product request on
                            // the same shop; the toolbar title stays unchanged.
                            dropdown_cat.setOnItemClickListener((adapterView, view1, i, l) ->
                            {
                                String item = adapterView.getItemAtPosition(i).toString();
                                getListData(shopid, item);
                            });

                        } else {
                            Toast.makeText(getContext(), jsonRootObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Error bodies are expected to carry "message" as JSON text.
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

                if (getContext() == null) {
                    return;
                }
                // Transport failures go to the shared handler, as in getListData.
                new CommonServerActions(getContext()).onRequestFailedRetrofit(call,t);
            }
        });
    }
}
