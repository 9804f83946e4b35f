/*
 * Binds product rows for a shop, with a name, a price, an image, a quantity counter and add or
 * remove cart controls. Each bind checks the shared selected-orders list and puts rows already in
 * the cart into the "added" state with their stored quantity. Quantity changes stay inside the
 * row, and the row only tells the host listener when an item is added with a quantity or removed,
 * passing its adapter position.
 */
package com.js.jeddahhomedelivery.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.ItemsModel;
import com.js.jeddahhomedelivery.model.OrderModel;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.MyViewHolder> {

    private ArrayList<ItemsModel> mList;
    private Context mContext;
    /**
     * These are the cart entries owned by the caller. The adapter only reads them, matching each
     * by product id to decide a row's initial state.
     */
    private CopyOnWriteArrayList<OrderModel> mListSelected;
    private ItemsAdapter.ItemsAdapterRVAdapterListerner itemsAdapterRVAdapterListerner;

    public interface ItemsAdapterRVAdapterListerner {
        /**
         * qty is the counter text as a string, for example "3". It is never "0", because the add
         * handler blocks that case.
         */
        void onAddToCartClick(View v, int position, String qty);
        void onRemoveCartClick(View v, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView tv_product_name, tv_price, tv_addtocart, tv_remove,tv_count;
        ImageView iv_minus, iv_add;
        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_price = view.findViewById(R.id.tv_price);
            tv_addtocart = view.findViewById(R.id.tv_addtocart);
            tv_remove=view.findViewById(R.id.tv_remove);
            tv_count=view.findViewById(R.id.tv_count);
            iv_minus=view.findViewById(R.id.iv_minus);
            iv_add=view.findViewById(R.id.iv_add);
        }
    }

    public ItemsAdapter(ArrayList<ItemsModel> mList, Context context, CopyOnWriteArrayList<OrderModel> mListSelected, ItemsAdapter.ItemsAdapterRVAdapterListerner listener) {
        this.mList = mList;
        this.mContext = context;
        this.mListSelected=mListSelected;
        this.itemsAdapterRVAdapterListerner = listener;
    }

    @Override
    public ItemsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new MyViewHolder(layoutInflater.inflate(R.layout.shop_product_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemsAdapter.MyViewHolder holder, final int position) {
        ItemsModel model = mList.get(position);
        if (model == null){
            return;
        }

        // A recycled row may still show another product's state, so each bind starts from the
        // layout's own: not added, with a count of 0.
        holder.tv_addtocart.setVisibility(View.VISIBLE);
        holder.tv_remove.setVisibility(View.GONE);
        holder.iv_minus.setVisibility(View.GONE);
        holder.iv_add.setVisibility(View.VISIBLE);
        holder.tv_count.setText("0");

        if(mListSelected!=null && mListSelected.size()>0){
            for (OrderModel orderModel : mListSelected) {
                // Product ids are compared as strings, so a model with id 15 matches an order
                // whose productId is "15". On a match the row shows only the remove control and
                // the order's saved quantity.
                if(orderModel.getProductId().equals(String.valueOf(model.getId()))){

                    holder.tv_addtocart.setVisibility(View.GONE);
                    holder.tv_remove.setVisibility(View.VISIBLE);
                    holder.iv_minus.setVisibility(View.GONE);
                    holder.iv_add.setVisibility(View.GONE);
                     holder.tv_count.setText(orderModel.getQuantity());
                }
            }
        }

        if(model.getName()!=null && !model.getName().equalsIgnoreCase("")){
            holder.tv_product_name.setText(model.getName());
        }
        if(model.getPrice()!=null && !model.getPrice().equalsIgnoreCase("")){

            // The price string is followed directly by the sr resource text, with no separator.
            holder.tv_price.setText(String.format("%s%s", model.getPrice(),
                    mContext.getString(R.string.sr)));
        }

        // This one-element array lets both lambdas share and change the counter. It is created
        // fresh on every bind, so it starts at 0 each time a row is bound and is not stored in the
        // model.
        final int[] count = {0};
        holder.iv_add.setOnClickListener(v -> {
            // For example, two taps on add make count 2, show the minus button and display "2".
            // Add to cart then passes "2" to the listener.
            count[0]++;
            if (count[0] >= 0) {
                holder.iv_minus.setVisibility(View.VISIBLE);
            }else {
                holder.iv_minus.setVisibility(View.GONE);
            }

            holder.tv_count.setText(String.valueOf(count[0]));
        });
        holder.iv_minus.setOnClickListener(v -> {
            count[0]--;
            // When minus brings the counter back to 0, the minus button hides so the count cannot
            // be stepped below zero from the UI.
            if (count[0] == 0){
                holder.iv_minus.setVisibility(View.GONE);
            }else {
                holder.iv_minus.setVisibility(View.VISIBLE);
            }
            holder.tv_count.setText(String.valueOf(count[0]));
        });

        Picasso.get().load(Uri.parse(model.getImages()))
                .placeholder(R.mipmap.jhd_logo) // optional
                .error(R.mipmap.jhd_logo) // optional
                .into(holder.imageView);

        holder.tv_addtocart.setOnClickListener(v -> {
            // Adding is allowed only when the displayed count is not "0". It reads the TextView
            // text, so a quantity restored from the selected list also counts.
            if (holder.tv_count.getText().toString().trim().equalsIgnoreCase("0")){
                Toast.makeText(mContext, mContext.getString(R.string.select_quantity), Toast.LENGTH_SHORT).show();
            }else {

                // The row switches to the "added" state and hides the +/- controls, so the
                // quantity sent to the listener can't change afterwards.
                holder.tv_addtocart.setVisibility(View.GONE);
                holder.tv_remove.setVisibility(View.VISIBLE);
                holder.iv_minus.setVisibility(View.GONE);
                holder.iv_add.setVisibility(View.GONE);

                itemsAdapterRVAdapterListerner.onAddToCartClick(v, position, holder.tv_count.getText().toString().trim());
            }
        });

        holder.tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.tv_addtocart.setVisibility(View.VISIBLE);
                holder.tv_remove.setVisibility(View.GONE);
                holder.iv_minus.setVisibility(View.GONE);
                holder.iv_add.setVisibility(View.VISIBLE);
                // Removing resets the shared counter and the displayed text together, so the next
                // add starts counting from 0.
                count[0]=0;
                holder.tv_count.setText(String.valueOf(count[0]));

                itemsAdapterRVAdapterListerner.onRemoveCartClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
