/*
 * Feeds a RecyclerView with file-history rows, each showing file name, path, owning project name
 * and a timestamp, and passes row taps to the OnItemClickListener. Rows are matched by id for
 * update, delete and lookup. Project names come from ProjectStorage through a cache keyed by
 * project id, which the constructor and setData empty. Both the storage handle and the cache are
 * static, so every adapter and view holder shares the most recently assigned storage and one
 * cache.
 */
package com.telvavo.anywherecode.modules.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.model.FileHistoryModel;
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.storage.ProjectStorage;
import com.telvavo.anywherecode.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FileHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so the static view holder can reach it; each new adapter replaces it with storage
     * built on its own context.
     */
    public static ProjectStorage projectStorage;
    /**
     * Project lookups cached by project_id across all adapters, emptied whenever new history
     * rows are handed over, so renamed or new projects are looked up again.
     */
    public static HashMap<Integer,ProjectModel> projects = new HashMap<>();
    private Context context;
    private ArrayList<FileHistoryModel> data;
    private OnItemClickListener listener;

    public FileHistoryAdapter(Context context, ArrayList<FileHistoryModel> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
        this.projectStorage = new ProjectStorage(this.context);
        projects.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FileHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_file_history, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FileHistoryModel item = data.get(position);
        ((FileHistoryViewHolder) holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(ArrayList<FileHistoryModel> data) {
        this.data = data;
        projects.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Appends, then notifies at indexOf(item), the first position holding an equal element, which
     * is the new last row unless an equal item already sits earlier.
     */
    public synchronized void addItem(FileHistoryModel item) {
        this.data.add(item);
        this.notifyItemInserted(data.indexOf(item));
    }

    /**
     * Replaces the first row with the same id in place, or appends when none matches, so it acts
     * as insert-or-update.
     */
    public synchronized void updateItem(FileHistoryModel item) {

        int total = data.size();
        for (int i = 0; i < total; i++) {
            if (data.get(i).id == item.id) {
                this.data.set(i, item);
                this.notifyItemChanged(i);
                return;
            }
        }
        this.addItem(item);

    }

    /**
     * Removes the history row whose id equals the FTP model's id.
     */
    public void deleteItem(FTPModel ftpModel) {
        deleteItem(ftpModel.id);
    }

    /**
     * Only the first row with that id is removed; an unknown id changes nothing and notifies
     * nothing.
     */
    public void deleteItem(int id) {
        int total = data.size();
        for (int i = 0; i < total; i++) {
            if (data.get(i).id == id) {
                this.data.remove(i);
                this.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Linear search by id; null when no row matches.
     */
    public FileHistoryModel getItem(int id) {
        int total = data.size();
        for (int i = 0; i < total; i++) {
            if (data.get(i).id == id) {
                return data.get(i);
            }
        }
        return null;
    }

    public FileHistoryModel getItemByPosition(int position) {
        // Positions at or past the end give null instead of throwing.
        if (data.size() > position) {
            return data.get(position);
        }

        return null;
    }

    public boolean isEmpty() {
        return this.data.size() == 0;
    }

    /**
     * Empties the held list in place, so the list the caller passed in is emptied too, then
     * redraws all rows.
     */
    public void clear() {
        if (data != null) {
            data.clear();
        }
        this.notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        public void OnClick(FileHistoryModel item);

        public void OnMoreClick(View v, FileHistoryModel item);
    }

    public static class FileHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView filename;
        private TextView path;
        private TextView project;
        private TextView datetime;
        private FileHistoryModel item;
        private OnItemClickListener listener;

        public FileHistoryViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            filename = itemView.findViewById(R.id.filename);
            path = itemView.findViewById(R.id.path);
            project = itemView.findViewById(R.id.project);
            datetime = itemView.findViewById(R.id.datetime);
            // onClick reports the item last bound by setItem, so a recycled holder reports its
            // current row.
            itemView.setOnClickListener(this::onClick);

        }

        public void setItem(FileHistoryModel item) {
            this.item = item;
            filename.setText(item.filename);
            path.setText(item.path);
            datetime.setText(DateUtils.formatV1("yyyy-MM-dd HH:mm",item.datetime));
            // containsKey rather than a null check means a project missing from storage is cached
            // as null. The "--" label then stays without another storage query until the cache
            // is emptied.
            if(!projects.containsKey(item.project_id)){
                projects.put(item.project_id,projectStorage.getItem(item.project_id));
            }
            ProjectModel projectModel = projects.get(item.project_id);
            if(projectModel!=null){
                project.setText(projectModel.name);
            }else{
                project.setText("--");
            }

        }

        @Override
        public void onClick(View v) {
            if (this.listener != null) {
                this.listener.OnClick(this.item);
            }
        }


    }

}
