package com.js.jeddahhomedelivery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.js.jeddahhomedelivery.R;
import com.js.jeddahhomedelivery.model.MyOrdersModel;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Binds the user's order history rows: shop name, VAT, total amount and status, each shown after a
 * localized label. The adapter keeps no selection state of its own. Tapping details or cancel
 * hands the row's position to the host listener, which looks the order up in its own list and acts
 * on it.
 */
public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.MyViewHolder> {

    private ArrayList<MyOrdersModel> mList;
    private Context mContext;
    /**
     * The host callback receives both detail and cancel taps. It must be non-null, because every
     * bound row calls it on click.
     */
    private MyOrdersAdapterRVAdapterListerner myOrdersAdapterRVAdapterListerner;

    public interface MyOrdersAdapterRVAdapterListerner {
        void onDetailClick(View v, int position);
        void onCancelClick(View v, int position);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView tv_product_name, tv_quantity, tv_price, tv_status, tv_details, tv_cancel;

        MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_quantity = view.findViewById(R.id.tv_quantity);
            tv_price = view.findViewById(R.id.tv_price);
            tv_status = view.findViewById(R.id.tv_status);
            tv_details = view.findViewById(R.id.tv_details);
            tv_cancel = view.findViewById(R.id.tv_cancel);
        }
    }

    public MyOrdersAdapter(ArrayList<MyOrdersModel> mList, Context context, MyOrdersAdapterRVAdapterListerner listener) {
        this.mList = mList;
        this.mContext = context;
        this.myOrdersAdapterRVAdapterListerner = listener;
    }

    @Override
    public MyOrdersAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new MyOrdersAdapter.MyViewHolder(layoutInflater.inflate(R.layout.my_orders_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(MyOrdersAdapter.MyViewHolder holder, final int position) {
        MyOrdersModel model = mList.get(position);
        // A null entry is skipped, and its recycled views keep whatever they showed before.
        if (model == null){
            return;
        }

        if(model.getShopName()!=null && !model.getShopName().equalsIgnoreCase("")){
            holder.tv_product_name.setText(model.getShopName());
        }else {
            holder.tv_product_name.setText("");
        }
        if(model.getVat()!=null && !model.getVat().equalsIgnoreCase("")){
            // Each field is shown as label, space, value, for example the VAT label followed by "
            // 15". A null or empty value clears the TextView, so a recycled row does not keep
            // another order's.
            holder.tv_quantity.setText(String.format("%s %s", mContext.getString(R.string.vat_con), model.getVat()));
        }else {
            holder.tv_quantity.setText("");
        }
        if(model.getTotalAmount()!=null && !model.getTotalAmount().equalsIgnoreCase("")){
            holder.tv_price.setText(String.format("%s %s", mContext.getString(R.string.price_con), model.getTotalAmount()));
        }else {
            holder.tv_price.setText("");
        }
        if(model.getStatus()!=null && !model.getStatus().equalsIgnoreCase("")){
            // Status is shown as the server's raw string after the status label, without any
            // mapping.
            holder.tv_status.setText(String.format("%s %s", mContext.getString(R.string.status_con), model.getStatus()));
        }else {
            holder.tv_status.setText("");
        }

        holder.tv_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed on, so the listener indexes mList
                // with it.
                myOrdersAdapterRVAdapterListerner.onDetailClick(v, position);
            }
        });
        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only tells the listener. Any server call and list update happen on the
                // host side.
                myOrdersAdapterRVAdapterListerner.onCancelClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
