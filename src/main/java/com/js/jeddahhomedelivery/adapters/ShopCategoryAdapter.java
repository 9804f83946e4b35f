/*
 * Shows shop categories as text buttons labelled with each entry's shop name. A tap passes the
 * row's position to the host listener, which reads the category from the same list it gave the
 * adapter.
 */
package com.js.jeddahhomedelivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.ShopCatogoryModel;

import java.util.ArrayList;

public class ShopCategoryAdapter extends RecyclerView.Adapter<ShopCategoryAdapter.MyViewHolder> {

    private ArrayList<ShopCatogoryModel> mList;
    private Context mContext;
    private ShopCategoryAdapterRVAdapterListerner shopCategoryAdapterRVAdapterListerner;

    public interface ShopCategoryAdapterRVAdapterListerner {
        void onItemClick(View v, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item_button;

        MyViewHolder(View view) {
            super(view);
            item_button = view.findViewById(R.id.item_button);
        }
    }

    /**
     * The list is kept by reference and not copied, so the host's later changes appear after it
     * notifies the adapter.
     */
    public ShopCategoryAdapter(ArrayList<ShopCatogoryModel> mList, Context context, ShopCategoryAdapterRVAdapterListerner listener) {
        this.mList = mList;
        this.mContext = context;
        this.shopCategoryAdapterRVAdapterListerner =listener;
    }

    @Override
    public ShopCategoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater= LayoutInflater.from(parent.getContext());
        return new MyViewHolder(layoutInflater.inflate(R.layout.shop_catergory_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(ShopCategoryAdapter.MyViewHolder holder, final int position) {
        ShopCatogoryModel model=mList.get(position);
        if (model==null){
            return;
        }
        if (model.getShopName()!=null && !model.getShopName().equalsIgnoreCase("")){
            holder.item_button.setText(model.getShopName());
        }else {
            // The label is cleared for a missing name, so a recycled view does not keep another
            // category's text.
            holder.item_button.setText("");
        }
        // The position captured at bind time is sent to the host, which uses it to index its own
        // list.
        holder.item_button.setOnClickListener(v -> shopCategoryAdapterRVAdapterListerner.onItemClick(v,position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
