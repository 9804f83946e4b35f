/*
 * Lists the order lines the user has picked, showing name, quantity and total price with localized
 * labels. Each row has a remove control that reports the bound position to the host, which owns
 * the list and must update it and refresh the adapter.
 */
package com.js.jeddahhomedelivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.OrderModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.MyViewHolder> {

    private ArrayList<OrderModel> mList;
    private Context mContext;
    private OrdersAdapter.MyOrdersAdapterRVAdapterListerner myOrdersAdapterRVAdapterListerner;

    /**
     * This nested interface shares its simple name with the one in MyOrdersAdapter but is a
     * separate type, and it has only the remove callback.
     */
    public interface MyOrdersAdapterRVAdapterListerner {
        void onRemoveClick(View v, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView tv_product_name, tv_quantity, tv_price, tv_remove;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tv_price = view.findViewById(R.id.tv_price);
            tv_remove = view.findViewById(R.id.tv_remove);
        }
    }

    public OrdersAdapter(ArrayList<OrderModel> mList, Context context, OrdersAdapter.MyOrdersAdapterRVAdapterListerner listener) {
        this.mList = mList;
        this.mContext = context;
        this.myOrdersAdapterRVAdapterListerner = listener;
    }

    @Override
    public OrdersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new OrdersAdapter.MyViewHolder(layoutInflater.inflate(R.layout.orders_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(OrdersAdapter.MyViewHolder holder, final int position) {
        // Rows read OrderModel, the same type ItemsAdapter matches by product id, so the lines
        // listed here are the cart entries the host keeps.
        OrderModel model = mList.get(position);
        if (model == null){
            return;
        }

        // A missing value clears its text, so a recycled row does not keep another line's.
        if(model.getName()!=null && !model.getName().equalsIgnoreCase("")){
            holder.tv_product_name.setText(model.getName());
        }else {
            holder.tv_product_name.setText("");
        }
        if(model.getQuantity()!=null && !model.getQuantity().equalsIgnoreCase("")){
            // Values are shown as label, space, raw string, so a quantity of "2" becomes the
            // quantity label followed by " 2".
            holder.tv_quantity.setText(String.format("%s %s", mContext.getString(R.string.quantity_con), model.getQuantity()));
        }else {
            holder.tv_quantity.setText("");
        }
        if(model.getTotalPrice()!=null && !model.getTotalPrice().equalsIgnoreCase("")){
            holder.tv_price.setText(String.format("%s %s", mContext.getString(R.string.price_con), model.getTotalPrice()));
        }else {
            holder.tv_price.setText("");
        }
        // Remove does not change the list here. The host receives the position and must change the
        // list and notify the adapter.
        holder.tv_remove.setOnClickListener(v -> myOrdersAdapterRVAdapterListerner.onRemoveClick(v, position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
