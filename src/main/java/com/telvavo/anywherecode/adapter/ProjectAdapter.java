/*
 * Shows ProjectModel entries in a RecyclerView, each row with the project's name, a formatted
 * datetime and a colored badge showing its first letter. The backing list comes from the caller
 * and is edited in place by id with insert, change or remove notices, or replaced entirely through
 * setList. Each view holder keeps the project it last bound and passes row taps to the listener's
 * OnClick and taps on the more icon to OnMoreClick.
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
import com.telvavo.anywherecode.core.model.ProjectModel;
import com.telvavo.anywherecode.core.utils.DateUtils;

import java.util.ArrayList;

public class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference: edits here change the caller's list until setList swaps in another one.
     */
    private ArrayList<ProjectModel> data;
    private OnItemClickListener listener;

    public ProjectAdapter(Context context, ArrayList<ProjectModel> data, OnItemClickListener listener){
        this.context = context;
        this.data = data;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProjectViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_project, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProjectModel item = data.get(position);
        ((ProjectViewHolder)holder).setItem(item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public synchronized void addItem(ProjectModel item){
        data.add(item);
        // The item was just appended, so indexOf gives its new position for the insert notice.
        notifyItemInserted(data.indexOf(item));
    }

    public synchronized void insertItem(int index, ProjectModel item){
        // Inserts only when 0 <= index < size, so it cannot append at the end or insert into an
        // empty list, and an out-of-range index is silently ignored. Example: with 3 items, index
        // 2 inserts before the last item, while index 3 does nothing.
        if(data.size() > index && index >=0){
            data.add(index, item);
            notifyItemInserted(index);
        }
    }

    /**
     * Works as an upsert by id: the first row with a matching id is replaced and rebound, and if
     * no row matches, the item is appended through addItem.
     */
    public synchronized void updateItem(ProjectModel item){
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

    public void deleteItem(ProjectModel item){
        deleteItem(item.id);
    }

    /**
     * Removes only the first row with this id; an unknown id changes nothing.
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
    public ProjectModel getItem(int id){
        int size = data.size();
        for(int i = 0;i < size; i++){
            if(data.get(i).id == id)
                return data.get(i);
        }

        return  null;
    }

    /**
     * Returns null for a position at or past the end, e.g. 3 in a 3-item list.
     */
    public ProjectModel getItemByPosition(int position){
        if (data.size() > position)
            return data.get(position);
        else
            return null;
    }

    /**
     * Replaces the backing list reference, after which the list passed to the constructor is no
     * longer used. A full refresh follows because every row may differ.
     */
    public void setList(ArrayList<ProjectModel> data){
        this.data = data;
        notifyDataSetChanged();
    }

    public boolean isEmpty(){
        return data.size() == 0;
    }

    public interface OnItemClickListener{
        void OnClick(ProjectModel item);
        void OnMoreClick(View v, ProjectModel item);
    }

    public static class ProjectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ProjectModel item;
        private OnItemClickListener listener;
        private TextView title;
        private TextView datetime;
        private ImageView more;
        private TextView icon;

        public ProjectViewHolder(@NonNull View itemView, OnItemClickListener listener ) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            datetime = itemView.findViewById(R.id.datetime);
            more = itemView.findViewById(R.id.more);
            icon = itemView.findViewById(R.id.icon);
            this.listener = listener;
            itemView.setOnClickListener(this);
            more.setOnClickListener(this);
        }

        public void setItem(ProjectModel item){
            this.item = item;
            if (item == null){
                Log.i("test","item is null");
            }
            title.setText(item.name);
            datetime.setText(DateUtils.format(item.datetime));

            // An empty name gets the project_icon_na text on a purple badge instead of a letter.
            if (item.name.length() > 0) {
                icon.setText(item.name.substring(0, 1));
                char first = item.name.charAt(0);
                // The badge color comes from the first character's code modulo 4, so the same
                // initial always gets the same color. For example, 'A' is 65 and 65 % 4 = 1, which
                // gives yellow; 'B' is 66, which gives 2, green.
                int idx = first % 4;
                if(idx == 0){//Blue
                    icon.setBackgroundResource(R.drawable.project_item_icon_blue);
                }
                else if(idx == 1){//Yellow
                    icon.setBackgroundResource(R.drawable.project_item_icon_yellow);
                }
                else if(idx == 2) {//Green
                    icon.setBackgroundResource(R.drawable.project_item_icon_green);
                }
                else {//Purple
                    icon.setBackgroundResource(R.drawable.project_item_icon_purple);
                }
            }
            else{
                icon.setText(R.string.project_icon_na);
                icon.setBackgroundResource(R.drawable.project_item_icon_purple);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener!=null){
                // The more icon is an ImageView, so its taps go to OnMoreClick with the icon as
                // the anchor; row taps go to OnClick. With a null listener, taps do nothing.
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
