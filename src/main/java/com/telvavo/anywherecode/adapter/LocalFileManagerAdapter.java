/*
 * Lists local directory entries in a RecyclerView with a folder or file icon, and keeps them
 * ordered by a comparator that can be replaced and starts as name ascending. Every path that
 * brings in data (the constructor, Update and AddItem) and setSorting re-sorts the list through
 * sortingData, which keeps a leading ".." parent entry on top, and then refreshes the view.
 * Removal finds the entry by path and needs no re-sort. Row taps go to the listener's OnClick and
 * taps on the more icon go to OnMoreClick.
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
import com.telvavo.anywherecode.core.model.LocalFileModel;
import com.telvavo.anywherecode.core.sorting.BaseSorting;
import com.telvavo.anywherecode.core.sorting.LocalFileSorting;
import com.telvavo.anywherecode.core.sorting.LocalFileSortingComparator;
import com.telvavo.anywherecode.filemanager.SelectableAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class LocalFileManagerAdapter extends SelectableAdapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference and sorted in place, so the caller's list is reordered too; getData
     * returns this same list.
     */
    private ArrayList<LocalFileModel> data;
    private OnItemClickListener listener;
    private LocalFileSortingComparator sorting;

    public LocalFileManagerAdapter(Context context, ArrayList<LocalFileModel> data, OnItemClickListener listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
        // Set before the first sortingData call, so the initial list comes out sorted by name
        // ascending.
        this.sorting = new LocalFileSortingComparator(new LocalFileSorting(LocalFileSorting.SortingColumns.name, BaseSorting.Direction.ASC));
        sortingData();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LocalFileViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_diritem, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LocalFileModel item = data.get(position);
        ((LocalFileViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Copies the entries into the existing list instead of keeping the new one, so a reference
     * obtained from getData stays current. The whole view is refreshed because any position may
     * have changed.
     */
    public void Update(ArrayList<LocalFileModel> localFileModels){

        data.clear();
        data.addAll(localFileModels);
        sortingData();

        notifyDataSetChanged();
    }

    /**
     * Sorting can place the new entry anywhere, so a full refresh is sent instead of a single
     * insert notice.
     */
    public void AddItem(LocalFileModel item){
        data.add(item);
        sortingData();
        notifyDataSetChanged();
    }

    /**
     * Matches by path and removes only the first match. Removing one entry keeps the rest in
     * order, so no re-sort is needed.
     */
    public void deleteItem(LocalFileModel item){
        int size = getItemCount();
        for (int i = 0; i < size; i++){
            if (data.get(i).path.equals(item.path)){
                data.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * A null comparator is ignored and the current order stays. After re-sorting, the row count is
     * the same but the contents of each position may move, so a range change over all rows is
     * sent.
     */
    public void setSorting(LocalFileSortingComparator sorting){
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
    public LocalFileSorting getSorting(){
        if(sorting==null){
            return null;
        }

        return sorting.getSorting();
    }

    public ArrayList<LocalFileModel> getData(){
        return data;
    }

    // Sorts the list while keeping a leading ".." entry at the top
    private void sortingData(){

        // Handles null or empty lists by doing nothing. Example: [.., b, a] becomes [.., a, b]. A
        // ".." entry that is not already at index 0 is sorted like any other name.
        if(data != null && data.size() > 0)
        {
            LocalFileModel first = data.get(0);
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
        void OnClick(LocalFileModel item);
        void OnMoreClick(View v, LocalFileModel item);
    }

    public static class LocalFileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private LocalFileModel item;
        private OnItemClickListener listener;
        private TextView name;
        private ImageView icon;
        private ImageView more;

        public LocalFileViewHolder(@NonNull View itemView, OnItemClickListener listener ) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            more = itemView.findViewById(R.id.more);

            this.listener = listener;
            itemView.setOnClickListener(this);
            more.setOnClickListener(this);
        }

        public void setItem(LocalFileModel item){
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
            // anchor; taps on the row go to OnClick. With a null listener, taps do nothing.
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
