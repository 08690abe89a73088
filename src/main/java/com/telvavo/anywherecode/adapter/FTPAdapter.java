/*
 * Shows a list of FTPModel entries in a RecyclerView, one row per entry with its name and a
 * username@ip line. The adapter keeps the caller's list as its backing store and edits it in place
 * by id, sending a matching insert, change or remove notice so only the affected rows rebind. Each
 * view holder keeps the item it last bound and passes row taps to the listener's OnClick and taps
 * on the more icon to OnMoreClick.
 */
package com.telvavo.anywherecode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.model.FTPModel;

import java.util.ArrayList;

public class FTPAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, not copied, so edits made here show up in the caller's list, and outside
     * edits need a notify call before the view reflects them.
     */
    private ArrayList<FTPModel> data;
    private OnItemClickListener listener;

    public FTPAdapter(Context context, ArrayList<FTPModel> data, OnItemClickListener listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FTPViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_ftp, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FTPModel item = data.get(position);
        ((FTPViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public synchronized void addItem(FTPModel item){
        data.add(item);
        // The item was just appended, so indexOf gives its new position for the insert notice.
        notifyItemInserted(data.indexOf(item));
    }

    /**
     * Works as an upsert by id: the first row with a matching id is replaced and rebound, and if
     * no row matches, the item is appended through addItem.
     */
    public synchronized void updateItem(FTPModel item){
        int size = data.size();

        for(int i =0;i < size; i++){
            if(data.get(i).id ==  item.id){
                data.set(i, item);
                notifyItemChanged(i);
                return;
            }
        }

        addItem(item);
    }

    public void deleteItem(FTPModel item){
        deleteItem(item.id);
    }

    /**
     * Removes only the first row with this id and stops; an unknown id leaves both the list and
     * the view unchanged.
     */
    public void deleteItem(int id){
        int size = data.size();
        for(int i =0; i < size;i++){
            if(data.get(i).id == id){
                data.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Looks up by id, not by position, and returns null when no row has that id.
     */
    public FTPModel getItem(int id){
        int size = data.size();
        for(int i = 0;i < size; i++){
            if(data.get(i).id == id)
                return data.get(i);
        }

        return  null;
    }

    /**
     * Returns null for a position at or past the end, e.g. position 3 in a 3-item list.
     */
    public FTPModel getItemByPosition(int position){
        if (data.size() > position)
            return data.get(position);
        else
            return null;
    }

    public boolean isEmpty(){
        return data.size() == 0;
    }

    public interface OnItemClickListener{
        void OnClick(FTPModel item);
        void OnMoreClick(View v, FTPModel item);
    }

    public static class FTPViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private FTPModel item;
        private OnItemClickListener listener;
        private TextView name;
        private TextView ip;
        private ImageView more;

        public FTPViewHolder(@NonNull View itemView, OnItemClickListener listener ) {
            super(itemView);
            this.listener = listener;
            name = itemView.findViewById(R.id.name);
            ip = itemView.findViewById(R.id.ip);
            more = itemView.findViewById(R.id.more);
            itemView.setOnClickListener(this);
            more.setOnClickListener(this);
        }

        public void setItem(FTPModel item){
            this.item = item;
            name.setText(item.name);
            ip.setText(item.username + "@" + item.ip);
        }



        @Override
        public void onClick(View v) {
            // The row and the more icon share this handler; the more icon is an ImageView, so its
            // taps go to OnMoreClick with the icon as the anchor view, and other taps go to
            // OnClick. With a null listener, taps do nothing.
            if (listener!=null){
                if (v instanceof ImageView){
                    listener.OnMoreClick(v, item);
                }
                else {
                    listener.OnClick(item);
                }
            }
        }
    }
}
