/*
 * Lists the user's orders, fetched with the stored token, and opens a dialog per order either to
 * view its details or to cancel it. onViewCreated sets up the network interface, the token and the
 * views, then getListData loads the orders. A non-empty reply goes to setUpAdapter, whose two row
 * callbacks open showPoPup with the type "detail" or "cancel". A confirmed cancel sends the order
 * id to the server and, on a 200 reply, removes that row from the same list the adapter shows. The
 * adapter, the dialog and the cancel callback all share one list, so any position they use indexes
 * into it.
 */
package com.js.jeddahhomedelivery.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.adapters.MyOrdersAdapter;
import com.js.jeddahhomedelivery.model.MyOrdersModel;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.CustomProgressBar;
import com.js.jeddahhomedelivery.utils.MySharedPreference;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrderFragment extends Fragment {

    private TextView tv_notfound;
    /**
     * Package-visible field, read again in the cancel callback to reach the adapter currently
     * attached.
     */
    RecyclerView recyclerview;
    private RetrofitInterface retrofitInterface;
    private String token;
    CustomProgressBar customProgressBar;
    private NavController navController;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_order_fragment, container, false);
    }

    // This event triggers after the onCreateView()
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navController = Navigation.findNavController(view);
        retrofitInterface = RetrofitClient.getClient(getContext()).create(RetrofitInterface.class);
        // The token is read once and sent with both the order list request and each cancel
        // request.
        token = MySharedPreference.getInstance(getContext()).getString("access_key");
        customProgressBar = new CustomProgressBar();

        recyclerview = view.findViewById(R.id.recyclerview);
        tv_notfound = view.findViewById(R.id.tv_notfound);

        getListData();
    }


    private void getListData() {
        // Progress opens before the call and is hidden first in both callbacks.
        customProgressBar.showProgress(getContext(), false);
        retrofitInterface.my_orders(token).enqueue(new Callback<String>() {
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
                        // Only code 200 is parsed as a list; any other 2xx reply toasts its
                        // message field instead.
                        if (response.code() == 200) {
                            // The array under message is turned back into a string and mapped by
                            // Gson onto MyOrdersModel objects, with the TypeToken supplying the
                            // list type.
                            ArrayList<MyOrdersModel> mModellist = new Gson().fromJson(String.valueOf(jsonObject.getJSONArray("message")), new TypeToken<ArrayList<MyOrdersModel>>() {
                            }.getType());
                            // An empty array or a null result shows the not-found label and
                            // creates no adapter.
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
                        // A non-2xx reply's error body is parsed as JSON for its message. A
                        // missing key or an unreadable body falls into the catch, which only
                        // prints a trace.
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
     * Builds the vertical list. Both row actions pass the shared list and the row position to
     * showPoPup and differ only in the type string.
     */
    private void setUpAdapter(ArrayList<MyOrdersModel> mModellist) {
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        MyOrdersAdapter ordersAdapter = new MyOrdersAdapter(mModellist, getContext(), new MyOrdersAdapter.MyOrdersAdapterRVAdapterListerner() {

            @Override
            public void onDetailClick(View view, int position) {
                showPoPup(mModellist, position, "detail");
            }

            @Override
            public void onCancelClick(View view, int position) {
                showPoPup(mModellist, position, "cancel");
            }
        });
        recyclerview.setAdapter(ordersAdapter);
    }


    /**
     * Builds and shows a dialog for the order at position. A type equal to "cancel" in any letter
     * case keeps the confirm button. Any other value turns the dialog into a read-only detail view
     * whose cancel button reads close.
     */
    private void showPoPup(ArrayList<MyOrdersModel> mModellist, int position, String type) {
        MyOrdersModel myOrdersModel = mModellist.get(position);
        // The content view serves only as the parent that supplies layout params for the inflated
        // dialog. requireNonNull throws if the fragment has no activity.
        ViewGroup viewGroup = Objects.requireNonNull(getActivity()).findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.alert_dialog_cancel_layout, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        TextView tv_title = dialogView.findViewById(R.id.tv_title);
        TextView tv_product_name = dialogView.findViewById(R.id.tv_product_name);
        TextView tv_vat = dialogView.findViewById(R.id.tv_vat);
        TextView tv_price = dialogView.findViewById(R.id.tv_price);
        TextView tv_status = dialogView.findViewById(R.id.tv_status);
        TextView tv_type = dialogView.findViewById(R.id.tv_type);
        TextView tv_address = dialogView.findViewById(R.id.tv_address);
        TextView tv_date = dialogView.findViewById(R.id.tv_date);
        MaterialButton tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        MaterialButton tv_confirm = dialogView.findViewById(R.id.tv_confirm);

        if (type.equalsIgnoreCase("cancel")) {
            tv_title.setText(getContext().getString(R.string.cancel_message));
        } else {
            tv_title.setText(getContext().getString(R.string.order_detail));
            tv_cancel.setText(getContext().getString(R.string.close));
            tv_confirm.setVisibility(View.GONE);
        }

        // Each field is written only when its value is non-null and non-empty; otherwise the view
        // keeps its inflated text. Labels come from string resources and are joined to the value
        // with one space, so a label L and an amount of 25 become "L 25".
        if (myOrdersModel.getShopName() != null && !myOrdersModel.getShopName().equalsIgnoreCase("")) {
            tv_product_name.setText(myOrdersModel.getShopName());
        }
        if (myOrdersModel.getVat() != null && !myOrdersModel.getVat().equalsIgnoreCase("")) {
            tv_vat.setText(String.format("%s %s", getContext().getString(R.string.vat_con), myOrdersModel.getVat()));
        }
        if (myOrdersModel.getTotalAmount() != null && !myOrdersModel.getTotalAmount().equalsIgnoreCase("")) {
            tv_price.setText(String.format("%s %s", getContext().getString(R.string.price_con), myOrdersModel.getTotalAmount()));
        }
        if (myOrdersModel.getStatus() != null && !myOrdersModel.getStatus().equalsIgnoreCase("")) {
            tv_status.setText(String.format("%s %s", getContext().getString(R.string.status_con), myOrdersModel.getStatus()));
        }
        if (myOrdersModel.getOrderType() != null && !myOrdersModel.getOrderType().equalsIgnoreCase("")) {
            tv_type.setText(String.format("%s %s", getContext().getString(R.string.order_type_con), myOrdersModel.getOrderType()));
        }
        if (myOrdersModel.getShippingAddress() != null && !myOrdersModel.getShippingAddress().equalsIgnoreCase("")) {
            tv_address.setText(String.format("%s %s", getContext().getString(R.string.shipping_con), myOrdersModel.getShippingAddress()));
        }
        if (myOrdersModel.getDate() != null && !myOrdersModel.getDate().equalsIgnoreCase("")) {
            tv_date.setText(String.format("%s %s", getContext().getString(R.string.date_con), myOrdersModel.getDate()));
        }

        builder.setView(dialogView);
        // Not cancelable by Back or by an outside touch, so the two buttons are the only way to
        // close the dialog.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        if (alertDialog.getWindow() != null) {
            // A transparent window background lets the inflated layout draw its own background in
            // place of the default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();

        // In both modes this button only dismisses the dialog.
        tv_cancel.setOnClickListener(v -> alertDialog.dismiss());

        // Confirm is hidden in detail mode, so this listener only fires from a cancel dialog. The
        // progress view takes the button's context, which is the dialog's.
        tv_confirm.setOnClickListener(v -> {
            customProgressBar.showProgress(tv_confirm.getContext(), false);
            // The order id is sent as a string, so a numeric id of 42 goes out as "42".
            retrofitInterface.order_cancel(token, String.valueOf(myOrdersModel.getOrderId())).enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                    customProgressBar.hideProgress();
                    if (getContext() == null) {
                        return;
                    }
                    try {
                        if (response.isSuccessful()) {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The server message is toasted for every 2xx reply, before the code
                            // is checked.
                            Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            // Only a 200 reply removes the row and closes the dialog; any other
                            // 2xx reply leaves both in place.
                            if (response.code() == 200) {
                                // remove(int) shifts later entries down by one. Removing position
                                // 2 of 5 leaves 4 entries, and the old entry at 3 now sits at 2,
                                // so the rows that follow must be re-notified.
                                mModellist.remove(position);
                                if (recyclerview.getAdapter() != null) {
                                    recyclerview.getAdapter().notifyItemRemoved(position);
                                    // notifyItemRemoved animates the gap, and the range change
                                    // rebinds the rows from position onward so they show their
                                    // shifted data.
                                    recyclerview.getAdapter().notifyItemRangeChanged(position, mModellist.size());
                                }
                                alertDialog.dismiss();
                            }
                        } else {
                            // A non-2xx reply toasts the error body's message and keeps the dialog
                            // open, so the user can retry or close it.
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
                    // A failed cancel also keeps the dialog open and passes the failure to the
                    // shared handler.
                    CommonServerActions commonServerActions = new CommonServerActions(getContext());
                    commonServerActions.onRequestFailedRetrofit(call, t);
                }
            });
        });
    }
}
