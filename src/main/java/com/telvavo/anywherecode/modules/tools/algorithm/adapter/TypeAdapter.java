/*
 * Binds a flat list of algorithm categories one-to-one to grid cells, each showing a title, an
 * item total and a thumbnail, and forwards taps to an OnItemClickListener. There is a single view
 * type and no header or footer, so adapter position equals list index.
 */
package com.telvavo.anywherecode.modules.tools.algorithm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.utils.ImageClipUtils;
import com.telvavo.anywherecode.modules.tools.algorithm.beans.TypeBean;

import java.util.ArrayList;

public class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private AppCompatActivity activity;
    private ArrayList<TypeBean> data;
    private OnItemClickListener listener;

    /**
     * The list is kept by reference, so getItemCount and binding reflect whatever it holds at call
     * time.
     */
    public TypeAdapter(AppCompatActivity activity, ArrayList<TypeBean> data, OnItemClickListener listener){
        this.activity = activity;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored, and every cell inflates the same category layout.
        return new TypeAdapter.TypeViewHolder(this.activity, LayoutInflater.from(this.activity).inflate(R.layout.listitem_algorithm_type, parent, false), this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TypeBean item = data.get(position);
        ((TypeAdapter.TypeViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public boolean isEmpty(){
        return data.size() == 0;
    }

    public static class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatActivity activity;

        private TextView title;
        private TextView total;
        private ImageView icon;

        /**
         * Replaced on each bind, so a click reports the category this recycled cell currently
         * shows.
         */
        private TypeBean item;
        private OnItemClickListener listener;

        public TypeViewHolder(AppCompatActivity activity, @NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.activity = activity;

            this.title = itemView.findViewById(R.id.title);
            this.icon = itemView.findViewById(R.id.icon);
            this.total = itemView.findViewById(R.id.total);

            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void setItem(TypeBean item){
            this.item = item;
            this.title.setText(item.getTitle());
            // %d needs getTotal to return an integral value, and the text is formatted with the
            // default locale.
            this.total.setText(String.format("%d", item.getTotal()));

            String type = "thumb";
            // The thumb URL goes through ImageClipUtils with the "thumb" type before Glide loads
            // it, center-cropped, into the icon. Glide.with(activity) ties the load to the
            // activity's lifecycle.
            String url = item.getThumb();
            Glide.with(activity).load(ImageClipUtils.url(url, type)).centerCrop().into(this.icon);
        }

        @Override
        public void onClick(View view) {
            // A null listener turns clicks into no-ops.
            if(this.listener != null){
                this.listener.OnClick(this.item);
            }
        }
    }

    // item click listener
    public interface OnItemClickListener{
        /**
         * Called with the bound category when a cell is tapped.
         */
        void OnClick(TypeBean item);
    }

}
