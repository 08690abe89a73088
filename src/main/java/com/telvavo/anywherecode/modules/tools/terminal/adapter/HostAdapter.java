/*
 * RecyclerView adapter listing HostBean entries, each row showing username and hostname. The list
 * arrives through setData and shrinks through remove(id); taps go to the single
 * OnItemClickListener given at construction, which each created view holder receives. Until
 * setData is called the adapter reports zero items, so onBindViewHolder never sees a null list.
 */
package com.telvavo.anywherecode.modules.tools.terminal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.modules.tools.terminal.bean.HostBean;

import java.util.List;

public class HostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<HostBean> data;
    private HostAdapter.OnItemClickListener listener;
    public HostAdapter(Context context, HostAdapter.OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HostAdapter.HostViewHolder(LayoutInflater.from(this.context).inflate(R.layout.listitem_host, parent, false), this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HostBean item = this.data.get(position);
        ((HostAdapter.HostViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return this.data !=null?this.data.size():0;
    }

    /**
     * The adapter keeps this list itself, not a copy, so remove() edits the caller's list; every
     * row is redrawn.
     */
    public void setData(List<HostBean> data){
        this.data = data;
        notifyDataSetChanged();
    }
    /**
     * Removes the first entry whose id matches and animates only that row; with ids [4, 7, 9],
     * remove(7) finds index 1. An unknown id changes nothing, and a call before setData throws
     * NullPointerException.
     */
    public void remove(long id){
        int index = -1;
        for (int i=0;i<this.data.size();i++) {
            if(this.data.get(i).getId() == id){
                index = i;
                break;
            }
        }
        if(index>-1){
            this.data.remove(index);
            notifyItemRemoved(index);
        }
    }

    public static interface OnItemClickListener{
        void OnClick(HostBean item);
        void OnMoreClick(View view, HostBean item);
    }

    public static class HostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView name;
        private TextView ip;
        private ImageView more;
        private HostBean item;
        private HostAdapter.OnItemClickListener listener;

        public HostViewHolder(View itemView, HostAdapter.OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.name = itemView.findViewById(R.id.name);
            this.ip = itemView.findViewById(R.id.ip);
            this.more = itemView.findViewById(R.id.more);
            // The row and its more icon share one handler, which onClick splits by view type.
            itemView.setOnClickListener(this);
            this.more.setOnClickListener(this);
        }

        public void setItem(HostBean item){
            this.item = item;
            this.name.setText(item.getUsername());
            this.ip.setText(item.getHostname());

        }

        @Override
        public void onClick(View v) {
            if(this.listener != null){
                // The more icon is recognised by being an ImageView, so the row view itself
                // reaches the else branch only while it is not an ImageView.
                if(v instanceof ImageView){
                    this.listener.OnMoreClick(v, this.item);
                }else{
                    this.listener.OnClick(this.item);
                }
            }
        }
    }
}
