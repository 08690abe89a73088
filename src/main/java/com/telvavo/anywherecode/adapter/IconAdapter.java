/*
 * Shows IconBean entries in a RecyclerView, each row with a title and an image taken from the
 * bean's id. The list is held by reference and is never changed here, so the adapter only renders
 * it. Each view holder keeps the bean it last bound so that a row tap can pass that bean to the
 * listener's OnClick.
 */
package com.telvavo.anywherecode.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.IconBean;

import java.util.ArrayList;

public class IconAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list itself, not a copy; if the caller changes it, it must notify the adapter.
     */
    private ArrayList<IconBean> data;
    private OnItemClickListener listener;

    public IconAdapter(Context context, ArrayList<IconBean> data, OnItemClickListener listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_icon, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IconBean item = data.get(position);
        ((IconViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public boolean isEmpty(){
        return data.size() == 0;
    }

    public interface OnItemClickListener{
        void OnClick(IconBean item);
    }

    /**
     * RecyclerView reuses one holder for many positions, so item is overwritten on every bind and
     * always refers to the row's current bean.
     */
    public static class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private IconBean item;
        private OnItemClickListener listener;
        private TextView title;
        private ImageView icon;

        public IconViewHolder(@NonNull View itemView, OnItemClickListener listener ) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void setItem(IconBean item){
            this.item = item;
            if (item == null){
                Log.i("test","item is null");
            }
            title.setText(item.getTitle());
            // getId is passed straight to setImageResource, so it must be a valid drawable
            // resource id.
            icon.setImageResource(item.getId());
        }

        @Override
        public void onClick(View v) {
            // With a null listener, row taps do nothing; otherwise the listener gets the bean
            // currently bound to this row.
            if (listener!=null){
                listener.OnClick(item);
            }
        }
    }
}
