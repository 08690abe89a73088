/*
 * Binds a list of command types to grid cells, one per entry in list order, and passes the tapped
 * type to the listener. Each holder remembers the type it last showed, so a tap reports that type.
 * The icon is loaded from the bean's int as a drawable resource.
 */
package com.telvavo.anywherecode.modules.tools.cmd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.tools.cmd.beans.TypeBean;

import java.util.ArrayList;

/**
 * Grid adapter with one cell per command type: its icon and its title.
 */
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeViewHolder> {

    /**
     * Used only as the context for inflating cells.
     */
    private AppCompatActivity activity;
    /**
     * The caller's list, kept by reference. Changes to it appear only after the caller notifies
     * the adapter.
     */
    private ArrayList<TypeBean> data;
    private OnItemClickListener listener;

    public TypeAdapter(AppCompatActivity activity, ArrayList<TypeBean> data, OnItemClickListener listener) {
        this.activity = activity;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TypeViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.listitem_command_type, parent, false), this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        holder.setItem(data.get(position));
    }

    @Override
    public int getItemCount() {
        // One cell per type, with no header or footer.
        return data.size();
    }

    public static class TypeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private TypeBean item;
        private OnItemClickListener listener;

        public TypeViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.icon);
            this.title = itemView.findViewById(R.id.title);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public void setItem(TypeBean item) {
            this.item = item;
            // getIcon must hold a drawable resource id, because setImageResource loads it as one.
            this.icon.setImageResource(item.getIcon());
            this.title.setText(item.getTitle());
        }

        @Override
        public void onClick(View view) {
            // With a null listener, cells can still be tapped but nothing happens.
            if (this.listener != null) {
                this.listener.OnClick(this.item);
            }
        }
    }

    // item click listener
    public interface OnItemClickListener {
        void OnClick(TypeBean item);
    }
}
