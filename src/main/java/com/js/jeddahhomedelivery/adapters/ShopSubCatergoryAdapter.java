/*
 * Binds a list of sub-category models to a RecyclerView. Each row shows the model's title on its
 * text view, and a tap is passed to a caller-supplied listener along with the row's position.
 * onCreateViewHolder inflates the row layout and caches the text view, onBindViewHolder fills it,
 * and getItemCount reports the size of the list given to the constructor.
 */
package com.js.jeddahhomedelivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.ShopSubCategoryModel;

import java.util.ArrayList;

public class ShopSubCatergoryAdapter extends RecyclerView.Adapter<ShopSubCatergoryAdapter.MyViewHolder> {


    private Context mContext;
    private ArrayList<ShopSubCategoryModel> mList;
    /**
     * Receives every row tap. It must be non-null, since the click handler calls it without a
     * check.
     */
    private ShopSubCategoryAdapterRVAdapterListerner shopSubCategoryAdapterRVAdapterListerner;


    public ShopSubCatergoryAdapter(ArrayList<ShopSubCategoryModel> mList, Context mContext, ShopSubCategoryAdapterRVAdapterListerner shopSubCategoryAdapterRVAdapterListerner) {
        this.mList = mList;
        this.mContext = mContext;
        this.shopSubCategoryAdapterRVAdapterListerner = shopSubCategoryAdapterRVAdapterListerner;

    }


    @NonNull
    @Override
    public ShopSubCatergoryAdapter.MyViewHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        return new ShopSubCatergoryAdapter.MyViewHolder(inflater.inflate(R.layout.shop_catergory_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ShopSubCatergoryAdapter.MyViewHolder holder, final int position) {
        // A null entry in the list leaves the recycled row as it was, including its old text and
        // click listener.
        final ShopSubCategoryModel model = mList.get(position);
        if (model == null) {
            return;
        }
        // getTitle must not return null here, or equalsIgnoreCase throws. Either branch ends with
        // the text equal to the title, so an empty title simply shows empty text.
        if (!model.getTitle().equalsIgnoreCase("")) {
            holder.item_button.setText(model.getTitle());
        } else {
            holder.item_button.setText("");
        }
        holder.item_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopSubCategoryAdapterRVAdapterListerner.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public interface ShopSubCategoryAdapterRVAdapterListerner {
        void onItemClick(View view, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item_button;

        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            item_button = itemView.findViewById(R.id.item_button);
        }
    }
}
