/*
 * Shows shops as buttons and filters them by name. The constructor keeps a full copy of the list
 * as the source for filtering, and the filter writes its matches back into the displayed list.
 * Clicks report positions in the currently shown list, so the host must read from that same list
 * after filtering.
 */
package com.js.jeddahhomedelivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.ShopModel;

import java.util.ArrayList;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.MyViewHolder> implements Filterable {

    /**
     * mList is the shown list, and it is the same object the caller passed in. mListFiltered is
     * the untouched full copy that every filter pass starts from.
     */
    private ArrayList<ShopModel> mList,mListFiltered;
    private Context mContext;
    private ShopAdapterRVAdapterListerner shopAdapterRVAdapterListerner;

    public interface ShopAdapterRVAdapterListerner {
        void onItemClick(View v, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        MaterialButton item_button;

        MyViewHolder(View view) {
            super(view);
            item_button = view.findViewById(R.id.item_button);
        }
    }

    public ShopAdapter(ArrayList<ShopModel> mList, Context context,ShopAdapterRVAdapterListerner listener) {
        this.mList = mList;
        // The copy is taken once at construction, so shops added to the caller's list later are
        // never searched by the filter.
        this.mListFiltered = new ArrayList<>(mList);
        this.mContext = context;
        this.shopAdapterRVAdapterListerner =listener;
    }

    @Override
    public ShopAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater= LayoutInflater.from(parent.getContext());
        return new MyViewHolder(layoutInflater.inflate(R.layout.shop_row_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(ShopAdapter.MyViewHolder holder, final int position) {
        ShopModel model=mList.get(position);
        if (model==null){
            return;
        }
        if (model.getName()!=null && !model.getName().equalsIgnoreCase("")){
            holder.item_button.setText(model.getName());
        }else {
            // The text is cleared here so a recycled button does not keep another shop's name.
            holder.item_button.setText("");
        }
        holder.item_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is an index into mList after any filtering, not into the full list.
                shopAdapterRVAdapterListerner.onItemClick(v,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<ShopModel> filteredList = new ArrayList<>();
            // A null or empty query restores the full copy, which undoes any earlier filter.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(mListFiltered);
            } else {
                // Matching is a case-insensitive substring test on the trimmed query. For example,
                // " al " becomes "al", which keeps "Alpha Mart" and drops "Beta".
                String filterPattern = constraint.toString().toLowerCase().trim();
                // A shop with no name matches no query.
                for (ShopModel shopModel : mListFiltered) {
                    if (shopModel.getName() != null && shopModel.getName().toLowerCase().contains(filterPattern)) {
                        filteredList.add(shopModel);
                    }
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filteredList;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Because mList is the caller's own list, clearing and refilling it here also changes
            // that list in the host.
            mList.clear();
            mList.addAll((ArrayList) results.values);
            notifyDataSetChanged();
        }
    };
}
