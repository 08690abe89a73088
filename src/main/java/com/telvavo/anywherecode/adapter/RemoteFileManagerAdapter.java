/*
 * Lists remote directory entries in a RecyclerView with a folder or file icon, and keeps them
 * ordered by a comparator that can be replaced and starts as name ascending. The constructor,
 * Update, AddItem and setSorting all re-sort through sortingData, which keeps a leading ".."
 * parent entry on top, and then refresh the view. Clear and deleteItem only remove entries. Each
 * view holder passes row taps to the listener's OnClick and taps on the more icon to OnMoreClick.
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
import com.telvavo.anywherecode.core.model.RemoteFileModel;
import com.telvavo.anywherecode.core.sorting.BaseSorting;
import com.telvavo.anywherecode.core.sorting.RemoteFileSorting;
import com.telvavo.anywherecode.core.sorting.RemoteFileSortingComparator;
import com.telvavo.anywherecode.filemanager.SelectableAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class RemoteFileManagerAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference and sorted in place, so the caller's list is reordered too; getData
     * returns this same list.
     */
    private ArrayList<RemoteFileModel> data;
    private OnItemClickListener listener;
    private RemoteFileSortingComparator sorting;

    public RemoteFileManagerAdapter(Context context, ArrayList<RemoteFileModel> data, OnItemClickListener listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
        // Set before the first sortingData call, so the initial list comes out sorted by name
        // ascending.
        this.sorting = new RemoteFileSortingComparator(new RemoteFileSorting(RemoteFileSorting.SortingColumns.name, BaseSorting.Direction.ASC));
        sortingData();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RemoteFileViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_diritem, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RemoteFileModel item = data.get(position);
        ((RemoteFileViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void Clear(){
        // Empties the shared list in place, so anyone holding it from getData also sees it empty.
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the entries into the existing list instead of keeping the new one, so a reference
     * obtained from getData stays current. The whole view is refreshed because any position may
     * have changed.
     */
    public void Update(ArrayList<RemoteFileModel> remoteFileModels){

        data.clear();
        data.addAll(remoteFileModels);
        sortingData();
        notifyDataSetChanged();
    }

    /**
     * Sorting can place the new entry at any position, so a full refresh is sent instead of a
     * single insert notice.
     */
    public synchronized void AddItem(RemoteFileModel item){
        data.add(item);
        sortingData();
        notifyDataSetChanged();
    }

    /**
     * Matches by name, not by path, so when several entries share a name only the first is
     * removed. Removing one entry keeps the rest in order, so no re-sort is needed.
     */
    public synchronized void deleteItem( RemoteFileModel item){
        int size = getItemCount();
        for (int i = 0; i < size; i++){
            if (data.get(i).name.equals(item.name)){
                data.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public ArrayList<RemoteFileModel> getData(){
        return data;
    }

    /**
     * A null comparator is ignored and the current order stays. After re-sorting, the row count is
     * the same but positions may have moved, so a range change over all rows is sent.
     */
    public void setSorting(RemoteFileSortingComparator sorting){
        if (sorting == null){
            return;
        }

        this.sorting = sorting;
        sortingData();
        notifyItemRangeChanged(0, data.size());
    }

    /**
     * Returns the sort settings held inside the comparator, or null when no comparator is set.
     */
    public RemoteFileSorting getSorting(){
        if(sorting==null){
            return null;
        }

        return sorting.getSorting();
    }

    // Sorts the list while keeping a leading ".." entry at the top
    private void sortingData(){

        // Handles null or empty lists by doing nothing. Example: [.., b, a] becomes [.., a, b]. A
        // ".." entry that is not already at index 0 is sorted like any other name.
        if(data != null && data.size() > 0)
        {
            RemoteFileModel first = data.get(0);
            if (first.name.equals("..")){
                data.remove(0);
                Collections.sort(data, sorting);
                data.add(0, first);
            }
            else {
                Collections.sort(data, sorting);
            }
        }
    }

    public interface OnItemClickListener{
        void OnClick(RemoteFileModel item);
        void OnMoreClick(View v, RemoteFileModel item);
    }

    public static class RemoteFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private RemoteFileModel item;
        private OnItemClickListener listener;
        private TextView name;
        private ImageView icon;
        private ImageView more;

        public RemoteFileViewHolder(@NonNull View itemView, OnItemClickListener listener ) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            more = itemView.findViewById(R.id.more);

            this.listener = listener;
            itemView.setOnClickListener(this);
            more.setOnClickListener(this);
        }

        public void setItem(RemoteFileModel item){
            this.item = item;

            name.setText(item.name);
            // The parent entry has no more icon. INVISIBLE keeps its space so rows stay aligned,
            // and the else branch restores it because holders are reused across rows.
            if (item.name.equals("..")){
                more.setVisibility(View.INVISIBLE);
            }
            else {
                more.setVisibility(View.VISIBLE);
            }
            // type 1 is a directory
            if (item.type == 1){
                icon.setImageResource(R.drawable.ic_folder_grey600_24dp);
            }
            else {
                icon.setImageResource(R.drawable.ic_file_grey600_24dp);
            }
        }

        @Override
        public void onClick(View v) {
            // The more icon is an ImageView, so its taps go to OnMoreClick with the icon as the
            // anchor; row taps go to OnClick. With a null listener, taps do nothing.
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
