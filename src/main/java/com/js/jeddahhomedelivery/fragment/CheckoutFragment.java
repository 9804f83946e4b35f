/*
 * Builds and submits an order from the cart saved under order_list, for the shop whose id arrives
 * in the shop_id argument. onViewCreated loads the cart, or navigates up when it is empty or there
 * is no shop id; updateUI then fills the totals, the item list and the submit handler. Removing an
 * item recalculates the VAT and total and saves the shorter list back to preferences. SubmitOrder
 * reads the displayed totals, address and delivery choice into a JSON body and posts it with the
 * access key. A 200 reply clears the saved cart and leaves the screen.
 */
package com.js.jeddahhomedelivery.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.RegexTemplate;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.adapters.OrdersAdapter;
import com.js.jeddahhomedelivery.model.OrderModel;
import com.js.jeddahhomedelivery.model.UserModel;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckoutFragment extends Fragment {

    private NavController navController;
    private AwesomeValidation awesomeValidation;
    private CustomProgressBar customProgressBar;
    private RetrofitInterface retrofitInterface;
    private String token;
    private UserModel userModel;


    private TextInputEditText et_shipping_address;
    private RadioGroup radios_delivery;
    private RadioButton rd_cash_on_delivery,rd_pick_from_store;
    private RecyclerView recyclerview;
    private TextView tv_vat_price,tv_total_price,btn_submit;

    /**
     * Starts empty and is replaced by the parsed cart. setUpAdapter, getTotalPrice and the submit
     * listener all work on this same list object, so removals change what submit sends.
     */
    private  ArrayList<OrderModel> cartItems;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.checkout_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
        retrofitInterface = RetrofitClient.getClient(getContext()).create(RetrofitInterface.class);
        awesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        token = MySharedPreference.getInstance(getContext()).getString("access_key");
        userModel = new Gson().fromJson(MySharedPreference.getInstance(getContext()).getModel("user_profile"), UserModel.class);
        customProgressBar = new CustomProgressBar();
        cartItems = new ArrayList<>();

        String orderList = MySharedPreference.getInstance(getContext()).getString("order_list");

        // A saved cart and a shop_id argument are both needed, since shop_id becomes the order's
        // vendor_id. Otherwise the fragment asks to go back.
        if (orderList != null && !orderList.equalsIgnoreCase("") && getArguments()!=null && getArguments().containsKey("shop_id")){
            cartItems = new Gson().fromJson(orderList, new TypeToken<ArrayList<OrderModel>>() {}.getType());
        }else {
            NavigationUI.navigateUp(navController,(DrawerLayout) null);
        }

        et_shipping_address = view.findViewById(R.id.et_shipping_address);
        radios_delivery = view.findViewById(R.id.radios_delivery);
        rd_cash_on_delivery = view.findViewById(R.id.rd_cash_on_delivery);
        rd_pick_from_store = view.findViewById(R.id.rd_pick_from_store);
        recyclerview = view.findViewById(R.id.recyclerview);
        tv_vat_price = view.findViewById(R.id.tv_vat_price);
        tv_total_price = view.findViewById(R.id.tv_total_price);
        btn_submit = view.findViewById(R.id.btn_submit);

        view.findViewById(R.id.iv_back).setOnClickListener(v -> NavigationUI.navigateUp(navController, (DrawerLayout) null));

        updateUI();

    }

    private void updateUI() {
        getTotalPrice(cartItems);
        setUpAdapter(cartItems);

        // The listener checks validation first and then refuses an empty cart with a toast, so an
        // order only goes out with at least one item and a non-empty address.
        btn_submit.setOnClickListener(v -> {
            if (validate()){
                if (cartItems.size() > 0){
                    SubmitOrder(cartItems);
                } else {
                    Toast.makeText(getContext(), R.string.emptycart, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setUpAdapter(ArrayList<OrderModel> list) {
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        OrdersAdapter ordersAdapter = new OrdersAdapter(list, getContext(),(itemView, position) -> {
            list.remove(position);
            recyclerview.removeView(recyclerview.findContainingItemView(itemView));
            if (recyclerview.getAdapter() != null) {
                recyclerview.getAdapter().notifyItemRemoved(position);
                recyclerview.getAdapter().notifyItemRangeChanged(position, list.size());
            }
            getTotalPrice(list);
            // Persisting after each removal keeps the saved cart in line with this list, so the
            // cart screen shows the same items later.
            MySharedPreference.getInstance(getContext()).saveString("order_list",new Gson().toJson(list));

        });
        recyclerview.setAdapter(ordersAdapter);
    }

    private void SubmitOrder(ArrayList<OrderModel> orderModelArrayList) {
        customProgressBar.showProgress(getContext(), false);
        String shipping_address = et_shipping_address.getText().toString().trim();
        // The label text of the checked radio button is sent as order_type, so the value depends
        // on the displayed string. Any state other than cash on delivery checked, including
        // nothing checked, sends the pick-from-store label.
        String delivery_type = radios_delivery.getCheckedRadioButtonId()==rd_cash_on_delivery.getId() ? rd_cash_on_delivery.getText().toString().trim():rd_pick_from_store.getText().toString().trim();
        // The totals are taken from the text views that getTotalPrice filled, so the amounts sent
        // are the ones on screen, as strings.
        String vat_price = tv_vat_price.getText().toString().trim();
        String total_price = tv_total_price.getText().toString().trim();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("vendor_id",getArguments().getString("shop_id"));
            jsonObject.put("shipping_address",shipping_address);
            jsonObject.put("order_type",delivery_type);
            jsonObject.put("total_amount",total_price);
            jsonObject.put("vat",vat_price);

            // Each cart entry becomes one element of the order array, holding its product id,
            // quantity, both names and line total.
            JSONArray jsonArray = new JSONArray();
            for (OrderModel item:orderModelArrayList){
                JSONObject orderItem = new JSONObject();
                orderItem.put("product_id",item.getProductId());
                orderItem.put("quantity",item.getQuantity());
                orderItem.put("name",item.getName());
                orderItem.put("name_arabic",item.getNameArabic());
                orderItem.put("total_price",item.getTotalPrice());
                jsonArray.put(orderItem);
            }
            jsonObject.put("order",jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("TAG", "SubmitOrder final: "+jsonObject+" size "+orderModelArrayList.size());
        retrofitInterface.place_order(token,jsonObject.toString()).enqueue(new Callback<String>() {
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
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // Only an exact 200 clears order_list to an empty string, which both cart
                        // screens treat as no saved cart, and then leaves the screen. The message
                        // toast shows for any successful reply.
                        if (response.code() == 200) {
                            MySharedPreference.getInstance(getContext()).saveString("order_list","");
                            NavigationUI.navigateUp(navController, (DrawerLayout) null);
                        }

                    } else {
                        // Error replies are read from errorBody as JSON with a message field. A
                        // parse or read failure is printed and no toast appears.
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
                new CommonServerActions(getContext()).onRequestFailedRetrofit(call, t);
            }
        });
    }

    /**
     * Sums each item's total-price string, adds VAT at five percent, and writes both values to the
     * screen. For items of 40 and 60, the sum is 100, VAT is 100/100*5 = 5.0, and the total shown
     * is 105.0. An empty list shows 0.0 for both.
     */
    private void getTotalPrice(ArrayList<OrderModel> list) {
        float price = 0 ;
        for (OrderModel model : list){
            // Float.parseFloat throws on a null or non-numeric price, and that exception is not
            // caught here.
            price = price +  Float.parseFloat(model.getTotalPrice());
        }
        float vat_price = price/100*5.0f;
        tv_vat_price.setText(String.valueOf(vat_price));
        tv_total_price.setText(String.valueOf(price + vat_price));
    }

    private boolean validate() {
        // Only the shipping address is checked here; the empty-cart check lives in the submit
        // listener.
        awesomeValidation.addValidation(getActivity(), R.id.et_shipping_address, RegexTemplate.NOT_EMPTY, R.string.err_shipping_address_empty);
        return awesomeValidation.validate();
    }

}
