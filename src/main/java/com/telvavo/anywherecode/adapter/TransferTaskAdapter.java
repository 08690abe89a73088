/*
 * Shows transfer tasks in a RecyclerView and keeps the rows in step with a TransferTaskPool, which
 * the adapter registers itself with as its callback. The pool reports changes either as task
 * objects (onAppend, onInsert, onUpdate, onDelete) or as positions (the notify methods). Each
 * report is packed into a Message for taskHander, so RecyclerView is told on that handler's
 * thread. Rows are bound from pool.getItem, while AddItems, InsertItems, UpdateItem and DeleteItem
 * edit the list taken from pool.getData. Root dir and site names are static, so every adapter and
 * view holder shares them, and clicks go to an OnItemClickListener.
 */
package com.telvavo.anywherecode.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.TransferTask;
import com.telvavo.anywherecode.core.TransferTaskPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 传输任务列表的适配器
 */
public class TransferTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TransferTaskPool.Callback {

    /**
     * Values for Message.what; MSG_TASK_ADD carries both appends and inserts, told apart in
     * handleMessage by what the message holds.
     */
    public static final int MSG_TASK_ADD = 1;
    public static final int MSG_TASK_UPDATE = 2;
    public static final int MSG_TASK_DELETE = 3;
    public static final int MSG_TASK_UPDATE_RANGE = 5;
    public static final int MSG_TASK_DELETE_RANGE = 6;
    /**
     * Bundle key under which onAppend and onInsert put the task list; handleMessage reads it back
     * with getSerializable.
     */
    public static final String PARAM_LIST = "task_list";

    /**
     * With a pool this is the list from pool.getData(), otherwise a new empty list; getItemCount
     * and onBindViewHolder read the pool, not this list.
     */
    private ArrayList<TransferTask> data;

    private Context context;
    /**
     * Static because the static view holder reads it in setItem; SetRootDir always stores it
     * ending in "/".
     */
    private static String rootdir;
    private TransferTaskPool pool;
    /**
     * Maps a task's siteid to the text shown in the site view; static for the same reason as
     * rootdir.
     */
    private static HashMap<Integer, String> sites;
    private OnItemClickListener listener;


    /**
     * Bound to the looper of the thread that builds the adapter, so the notify callbacks may run
     * on any thread while RecyclerView is notified on that one; the positions come in arg1 and
     * arg2, or the tasks in obj and the Bundle, which the matching Item method places in data.
     */
    private Handler taskHander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TASK_ADD:
                    // A null list means a position message from notifyAppend or notifyInsert; a
                    // list with obj set comes from onInsert, and a list alone from onAppend.
                    ArrayList<TransferTask> tasks = (ArrayList<TransferTask>) msg.getData().getSerializable(PARAM_LIST);
                    if (tasks == null) {
                        // arg1 is the first position and arg2 the count, e.g. arg1 4 and arg2 3
                        // marks positions 4 to 6 as new.
                        notifyItemRangeInserted(msg.arg1, msg.arg2);
                    } else if (msg.obj != null) {
                        InsertItems((TransferTask) msg.obj, tasks);
                    } else {
                        AddItems(tasks);
                    }
                    break;
                case MSG_TASK_UPDATE:
                    // obj is set by onUpdate; notifyUpdate leaves it null and sends only the
                    // position.
                    if (msg.obj != null) {
                        UpdateItem((TransferTask) msg.obj);
                    } else {
                        notifyItemChanged(msg.arg1);
                    }
                    break;
                case MSG_TASK_UPDATE_RANGE:
                    notifyItemRangeChanged(msg.arg1,msg.arg2);
                    break;
                case MSG_TASK_DELETE:
                    if (msg.obj != null) {
                        DeleteItem((TransferTask) msg.obj);
                    } else {
                        notifyItemRemoved(msg.arg1);
                    }
                    break;
                case MSG_TASK_DELETE_RANGE:
                    notifyItemRangeRemoved(msg.arg1,msg.arg2);
                    break;
            }
        }
    };


    /**
     * Registers as the pool's callback before taking its data, so later pool changes reach this
     * adapter.
     */
    public TransferTaskAdapter(Context context, TransferTaskPool pool, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.pool = pool;
        this.pool.setCallback(this);
        data=this.pool.getData();
    }

    /**
     * Without a pool getItemCount returns 0, so the list shows nothing until setPool is called.
     */
    public TransferTaskAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.data = new ArrayList<>();
    }

    /**
     * Replaces the callback and the data list but sends no change notice to RecyclerView itself.
     */
    public void setPool(TransferTaskPool pool){
        this.pool = pool;
        pool.setCallback(this);
        data=pool.getData();
    }

    @Override
    public void finalize(){
        // Clears the pool's callback so the pool stops posting to this adapter once it is
        // collected.
        pool.setCallback(null);
    }

    public void SetRootDir(String dir) {
        // Adds the trailing slash so setItem strips the separator too, e.g. "/sdcard/code" becomes
        // "/sdcard/code/" and "/sdcard/code/a.php" shows as "a.php".
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        rootdir = dir;
    }

    public void SetSiteList(HashMap<Integer, String> list) {
        // Keeps the given map itself, so later changes to it show up on the next bind.
        sites = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TransferTaskViewHolder(LayoutInflater.from(context).inflate(R.layout.listitem_transfer, parent,
                false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads from the pool, which getItemCount guarantees is set whenever a row exists.
        TransferTask task = pool.getItem(position);
        TransferTaskViewHolder viewHolder = (TransferTaskViewHolder) holder;
        viewHolder.setItem(task);
    }

    @Override
    public int getItemCount() {
        if (pool == null) {
            return 0;
        } else {
            return pool.getItemCount();
        }
    }


    /**
     * Static, so binding reads only the adapter's static rootdir and sites and the listener passed
     * in.
     */
    public static class TransferTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView name;
        private TextView site;
        private TextView status;
        private ImageView more;
        private ImageView icon;
        private TransferTask item;

        private OnItemClickListener listener;

        public TransferTaskViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            // A tap anywhere on the row goes to onClick, which sends it to OnClick.
            itemView.setOnClickListener(this);
            name = itemView.findViewById(R.id.name);
            site = itemView.findViewById(R.id.site);
            status = itemView.findViewById(R.id.status_name);
            more = itemView.findViewById(R.id.more);
            // Hidden in the row layout, which TransferTaskPoolAdapter shares without a more button.
            more.setVisibility(View.VISIBLE);
            // The more icon is an ImageView, which is how onClick tells it apart from the row.
            more.setOnClickListener(this);
            icon = itemView.findViewById(R.id.icon);
        }


        public void setItem(TransferTask task) {
            // Kept so onClick can hand the bound task to the listener.
            item = task;

            if (rootdir != null) {
                // replace removes every occurrence of rootdir, not only the leading one.
                name.setText(task.local.replace(rootdir, ""));
            } else {
                name.setText(task.local);
            }

            // When sites is unset the site view keeps whatever text a recycled row left there.
            if (sites != null) {
                site.setText(sites.get(task.siteid));
            }

            // -1: failed, 0: transferring, otherwise waiting
            if (task.status == -1) {
                // A failed task shows its own message if it has one, else the generic failed text.
                if (task.msg==null ||task.msg.isEmpty()){
                    Log.i("test",task.remote);
                    status.setText(R.string.failed);
                }
                else {
                    status.setText(task.msg);
                }
            } else if (task.status == 0) {
                status.setText(R.string.transferring);
            } else {
                status.setText(R.string.waiting);
            }

            // Direction 0 is shown as an upload; any other value as a download.
            if (task.direction == 0)
                icon.setImageResource(R.drawable.ic_cloud_upload);
            else {
                icon.setImageResource(R.drawable.ic_cloud_download);
            }

        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Only the more icon has this listener among image views, so an ImageView here
                // means the more button.
                if (v instanceof ImageView) {
                    listener.OnMoreClick(v, item);
                } else {
                    listener.OnClick(item);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void OnClick(TransferTask task);

        void OnMoreClick(View v, TransferTask task);
    }

    public synchronized void AddItems(ArrayList<TransferTask> tasks) {
        Log.i("test","add items");
        // The old size is where the new range starts, e.g. size 4 plus 3 tasks notifies positions
        // 4 to 6.
        int pos = data.size();
        data.addAll(Arrays.asList(tasks.toArray(new TransferTask[tasks.size()])));
        notifyItemRangeInserted(pos, tasks.size());
    }

    /**
     * Inserts before the first task whose uuid matches parent; with no match, data stays
     * unchanged and nothing is notified.
     */
    public synchronized void InsertItems(TransferTask parent, ArrayList<TransferTask> tasks) {
        Log.i("test","insert items");
        int len=data.size();
        for (int i = 0; i < len; i++) {
            // Only the first match gets the tasks; the break also keeps the loop from running past
            // the grown list.
            if (data.get(i).uuid == parent.uuid) {
                data.addAll(i, Arrays.asList(tasks.toArray(new TransferTask[tasks.size()])));
                notifyItemRangeInserted(i, tasks.size());
                break;
            }
        }
    }

    public synchronized void UpdateItem(TransferTask item) {
        int len=data.size();
        for (int i = 0; i < len; i++) {
            if (data.get(i).uuid == item.uuid) {
                // Stores the new object in place of the old one at the same position, then redraws
                // that row.
                data.set(i, item);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public synchronized void DeleteItem(TransferTask item) {
        int len=data.size();
        for (int i = 0; i < len; i++) {
            if (data.get(i).uuid == item.uuid) {
                // Removes only the first task with that uuid and notifies its old position before
                // the loop stops.
                data.remove(i);
                notifyItemRemoved(i);
                Log.i("test","position :"+i+";uuid:"+item.uuid);
                break;
            }
        }
    }

    @Override
    public void onAppend(ArrayList<TransferTask> tasks) {
        Log.i("test","onAppend");
        Message msg =  taskHander.obtainMessage(MSG_TASK_ADD);
        msg.what = MSG_TASK_ADD;
        Bundle b=new Bundle();
        // No obj is set, so handleMessage routes this to AddItems.
        b.putSerializable(PARAM_LIST,tasks);
        msg.setData(b);
        taskHander.sendMessage(msg);
    }

    @Override
    public void onInsert(TransferTask parent, ArrayList<TransferTask> tasks) {
        Message msg =  taskHander.obtainMessage(MSG_TASK_ADD);
        msg.what = MSG_TASK_ADD;
        Bundle b=new Bundle();
        b.putSerializable(PARAM_LIST,tasks);
        msg.setData(b);
        // The parent in obj sends handleMessage to InsertItems rather than AddItems.
        msg.obj = parent;
        taskHander.sendMessage(msg);
    }

    @Override
    public void onUpdate(TransferTask task) {
        Message msg =  taskHander.obtainMessage(MSG_TASK_UPDATE);
        msg.what = MSG_TASK_UPDATE;
        // The task in obj makes handleMessage call UpdateItem instead of a plain position change.
        msg.obj = task;
        taskHander.sendMessage(msg);
    }

    @Override
    public synchronized void onDelete(TransferTask task) {
        Message msg =  taskHander.obtainMessage(MSG_TASK_DELETE);
        msg.what = MSG_TASK_DELETE;
        // The task in obj makes handleMessage call DeleteItem, which finds the row by uuid.
        msg.obj = task;
        taskHander.sendMessage(msg);
    }

    @Override
    public void notifyAppend(int len){
        Message msg =  taskHander.obtainMessage(MSG_TASK_ADD);
        msg.what = MSG_TASK_ADD;
        // The start is the pool's item count at the time of the call, and no list is attached, so
        // handleMessage only notifies the range.
        msg.arg1=getItemCount();
        msg.arg2=len;
        taskHander.sendMessage(msg);
    }

    @Override
    public void notifyInsert(int size, int position){
        Message msg =  taskHander.obtainMessage(MSG_TASK_ADD);
        msg.what = MSG_TASK_ADD;
        // The parameters come in as size then position but are stored as arg1 position and arg2
        // size, the order handleMessage expects.
        msg.arg1=position;
        msg.arg2=size;
        taskHander.sendMessage(msg);
    }

    @Override
    public void notifyUpdate(int position){
        Message msg =  taskHander.obtainMessage(MSG_TASK_UPDATE);
        msg.what = MSG_TASK_UPDATE;
        // Without obj, handleMessage only redraws the row at arg1.
        msg.arg1 = position;
        taskHander.sendMessage(msg);

    }

    @Override
    public void notifyRangeUpdate(int position,int size){
        // arg1 is the first row and arg2 how many rows changed.
        Message msg =  taskHander.obtainMessage(MSG_TASK_UPDATE_RANGE);
        msg.what = MSG_TASK_UPDATE_RANGE;
        msg.arg1 = position;
        msg.arg2=size;
        taskHander.sendMessage(msg);
    }

    @Override
    public void notifyDelete(int position){
        Log.i("test","position:"+position);
        Message msg =  taskHander.obtainMessage(MSG_TASK_DELETE);
        msg.what = MSG_TASK_DELETE;
        msg.arg1 = position;
        taskHander.sendMessage(msg);
    }

    @Override
    public void notifyRangeDelete(int position,int size){
        // arg1 is the first removed row and arg2 the count, passed straight to
        // notifyItemRangeRemoved.
        Message msg =  taskHander.obtainMessage(MSG_TASK_DELETE_RANGE);
        msg.what = MSG_TASK_DELETE_RANGE;
        msg.arg1 = position;
        msg.arg2=size;
        taskHander.sendMessage(msg);
    }

}
