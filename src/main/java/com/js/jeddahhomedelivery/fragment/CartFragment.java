/*
 * Shows the cart saved in shared preferences under the order_list key, stored as a JSON array of
 * order models, or a not-found label when it is empty. onViewCreated reads and parses that string
 * once, then setUpAdapter builds the list. Removing an item through the adapter's callback drops
 * it from the in-memory list, updates the RecyclerView, and writes the shortened list back to the
 * same key, so the stored cart and the screen stay in step.
 */
package com.js.jeddahhomedelivery.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.adapters.OrdersAdapter;
import com.js.jeddahhomedelivery.model.OrderModel;
import com.js.jeddahhomedelivery.model.UserModel;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import java.util.ArrayList;

public class CartFragment extends Fragment {

    private NavController navController;
    private AwesomeValidation awesomeValidation;
    private CustomProgressBar customProgressBar;
    private RetrofitInterface retrofitInterface;
    private String token;
    private UserModel userModel;

    private RecyclerView recyclerview;
    private TextView tv_notfound;

    private ArrayList<OrderModel> cartItems;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cart_fragment, container, false);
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

        // A null or empty string means nothing has been saved yet, so the cart stays an empty list
        // rather than being parsed.
        String orderList = MySharedPreference.getInstance(getContext()).getString("order_list");

        Log.d("TAG", "onViewCreated: "+orderList);
        if (orderList != null && !orderList.equalsIgnoreCase("")){
            ArrayList<OrderModel> orderModelList = new Gson().fromJson(orderList, new TypeToken<ArrayList<OrderModel>>() {}.getType());
            cartItems.addAll(orderModelList);
        }
        Log.d("TAG", "onViewCreated: "+cartItems.size());

        recyclerview = view.findViewById(R.id.recyclerview);
        tv_notfound = view.findViewById(R.id.tv_notfound);

        // The adapter is only attached when there is at least one item. With an empty cart the
        // RecyclerView gets no adapter or layout manager.
        if (cartItems!=null && cartItems.size()>0){
            setUpAdapter(cartItems);
            tv_notfound.setVisibility(View.GONE);
        }else {
            tv_notfound.setVisibility(View.VISIBLE);
        }

    }

    private void setUpAdapter(ArrayList<OrderModel> list) {
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        // The callback removes by position from the list given here, so that position must still
        // index this list when the tap arrives.
        OrdersAdapter ordersAdapter = new OrdersAdapter(list, getContext(),(itemView, position) -> {
            list.remove(position);
            recyclerview.removeView(recyclerview.findContainingItemView(itemView));
            if (recyclerview.getAdapter() != null) {
                // notifyItemRemoved animates the gap, and notifyItemRangeChanged rebinds the rows
                // from that position on so their positions match the shorter list. For example,
                // removing position 1 from three items leaves two and notifies a range starting at
                // 1 with count 2.
                recyclerview.getAdapter().notifyItemRemoved(position);
                recyclerview.getAdapter().notifyItemRangeChanged(position, list.size());
            }
            // Saving the whole list after each removal keeps order_list, which the checkout screen
            // also reads, in line with what is shown. Removing the last item saves an empty JSON
            // array.
            MySharedPreference.getInstance(getContext()).saveString("order_list",new Gson().toJson(list));

        });
        recyclerview.setAdapter(ordersAdapter);
    }


}
