/*
 * Feeds a RecyclerView with remote projects, each row showing title, a formatted input time and a
 * one-character coloured icon, and passes row taps to the OnItemClickListener with the bound
 * project. The list is only replaced as a whole through setData.
 */
package com.telvavo.anywherecode.modules.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.beans.project.JBProject;
import com.telvavo.anywherecode.core.utils.DateUtils;

import java.util.ArrayList;

public class RemoteProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<JBProject> data;
    private OnItemClickListener listener;

    /**
     * The list is kept by reference, so getItemCount follows later changes to it, though only
     * setData notifies the view.
     */
    public RemoteProjectAdapter(Context context, ArrayList<JBProject> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RemoteProjectViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_remote_project, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JBProject item = data.get(position);
        ((RemoteProjectViewHolder) holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(ArrayList<JBProject> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }
    /**
     * True when the current list has no projects.
     */
    public boolean isEmpty() {
        return this.data.size() == 0;
    }
    public interface OnItemClickListener {
        public void OnClick(JBProject item);
    }


    public static class RemoteProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private TextView datetime;
        private ImageView more;
        private TextView icon;
        private JBProject item;
        private OnItemClickListener listener;


        public RemoteProjectViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            datetime = itemView.findViewById(R.id.datetime);
            more = itemView.findViewById(R.id.more);
            icon = itemView.findViewById(R.id.icon);


            this.listener = listener;

            // Clicks report the item most recently bound, since setItem overwrites the field on
            // each rebind.
            itemView.setOnClickListener(this::onClick);

        }

        public void setItem(JBProject item) {
            this.item = item;
            title.setText(item.getTitle());
            datetime.setText(DateUtils.format(item.getInputtime()));

            // An empty title gets the N/A string and the purple background.
            if (item.getTitle().length() > 0) {
                icon.setText(item.getTitle().substring(0, 1));
                // pick the icon colour from the first character of the title
                int colorIndex = item.getTitle().charAt(0) % 4;
                // For a title starting with A, code 65 gives 65 % 4 = 1 and yellow; B (66) gives 2
                // and green; C (67) gives 3 and purple; D (68) gives 0 and blue.
                if (colorIndex == 0) {
                    icon.setBackgroundResource(R.drawable.project_item_icon_blue);
                } else if (colorIndex == 1) {
                    icon.setBackgroundResource(R.drawable.project_item_icon_yellow);
                } else if (colorIndex == 2) {
                    icon.setBackgroundResource(R.drawable.project_item_icon_green);
                } else {
                    // Remainder 3 is the only value reaching this branch, since a char is never
                    // negative.
                    icon.setBackgroundResource(R.drawable.project_item_icon_purple);
                }

            } else {
                icon.setText(R.string.project_icon_na);
                icon.setBackgroundResource(R.drawable.project_item_icon_purple);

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
