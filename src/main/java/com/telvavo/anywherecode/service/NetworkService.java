/*
 * Keeps a registry of FTP connections keyed by site id and feeds file transfer tasks into a shared
 * task pool, which it starts on creation and clears on destruction. A connectivity broadcast
 * receiver, registered in onCreate and removed in onDestroy, pushes every network state change
 * into the pool. Clients reach the service through the binder or the static instance, which is
 * only set while the service object exists. Sites are normally added through addFtp(FTPModel), so
 * the pool and the connection map share the same ids.
 */
package com.telvavo.anywherecode.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.telvavo.anywherecode.adapter.TransferTaskPoolAdapter;
import com.telvavo.anywherecode.core.TransferTask;
import com.telvavo.anywherecode.core.ftp.FTPConnect;
import com.telvavo.anywherecode.core.model.FTPModel;
import com.telvavo.anywherecode.core.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class NetworkService extends Service {//网络传输服务
    public static String TAG = "NetworkService";
    /**
     * Insertion order matters: getDefaultFTP falls back to the first entry added.
     */
    private LinkedHashMap<Integer, FTPConnect> ftps = new LinkedHashMap<>();
    /**
     * Zero means no default chosen yet; clearSite resets it to zero.
     */
    private int default_ftp_id = 0;
    private TransferTaskPoolAdapter pool = TransferTaskPoolAdapter.getInstance(this);
    private static NetworkService mInstance;
    private NetworkBroadcastReceiver receiver;
    public NetworkService() {
        // Published as soon as the object is built, before onCreate runs, and cleared again in
        // onDestroy.
        mInstance = NetworkService.this;
    }
    public static NetworkService getInstance(){
        return mInstance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The pool gets the current state before it starts, because the receiver only reports
        // later changes.
        pool.SetNetworkAvailable(NetworkUtils.isNetworkConnected(this));
        pool.Start();
        receiver = new NetworkBroadcastReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        mInstance = null;
        pool.clearAll();
        if(receiver != null) {
            // The null check covers a destroy that comes without a completed onCreate.
            unregisterReceiver(receiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new NetworkBinder();
    }

    /**
     * Remove all FTP sites and clear the task pool
     */
    public void clearSite(){
        ftps.clear();
        pool.clearAll();
        default_ftp_id = 0;
    }

    /**
     * Add New Ftp Node, or update the connection data of an existing one
     * @param id
     * @param ip
     * @param port
     * @param username
     * @param password
     * @param path
     */
    public void addFtp(int id, String ip, int port, String username, String password,String path) {
        // A new id gets a fresh connection with its default directory. A known id keeps its
        // existing object, so code already holding it sees the new host and credentials, while its
        // default directory stays as it was.
        if(!ftps.containsKey(id)) {
            FTPConnect ftp = new FTPConnect(ip, port, username, password);
            ftp.SetDefaultDir(path);
            ftps.put(id, ftp);
        } else {
            FTPConnect ftp = ftps.get(id);
            ftp.setHost(ip);
            ftp.setPort(port);
            ftp.setUsername(username);
            ftp.setPassword(password);
        }
    }
    public void addFtp(FTPModel model) {
        // Registers the site name with the pool first, under the same id used for the connection
        // map.
        pool.addSite(model.id, model.name);
        addFtp(model.id, model.ip, model.port, model.username, model.password, model.path);
    }

    /**
     * Get Ftp Node
     * @param id
     */
    public FTPConnect getFtp(int id) {
        if(ftps.containsKey(id)) {
            return ftps.get(id);
        }
        return null;
    }

    /**
     * Get All FTP Node Map
     * @return LinkedHashMap<Integer, FTPConnect>
     */
    public LinkedHashMap<Integer, FTPConnect> getAllFtps() {
        // Returns the live map itself, so changes made through it affect the service.
        return ftps;
    }

    /**
     * Set Default Ftp Node ID
     * @param id
     */
    public void setDefaultID(int id) {
        default_ftp_id = id;
    }

    /**
     * Get Default Ftp ID
     */
    public int getDefaultID() {
        return default_ftp_id;
    }

    /**
     * Get Default ftp connect, falling back to the first node
     */
    public FTPConnect getDefaultFTP() {
        if(ftps.size() <= 0) {
            return null;
        }
        // Example: with ids 5 and 9 added in that order and the default still 0, this check fails.
        // Id 5 then becomes the default and its connection is returned.
        if(ftps.containsKey(default_ftp_id))
            return ftps.get(default_ftp_id);
        setDefaultID(ftps.entrySet().iterator().next().getKey());
        return ftps.entrySet().iterator().next().getValue();
    }
    public void AddTask(TransferTask task) {
        long siteid = task.siteid;
        LinkedList<TransferTaskPoolAdapter.TransferItemNode> nodes = new LinkedList<>();
        nodes.add(new TransferTaskPoolAdapter.TransferItemNode(task));
        // A single task is wrapped in a one-node list so it goes through the same pool call as a
        // batch.
        pool.notifyAddTasks(siteid, nodes);
    }
    public void AddTasks(ArrayList<TransferTask> tasks) {
        int size = tasks.size();
        Log.i("test", "task size:" + size);
        if(size>0) {
            long siteid = 0;
            LinkedList<TransferTaskPoolAdapter.TransferItemNode> nodes = new LinkedList<>();
            for(int i=0; i<size; i++) {
                TransferTask task = tasks.get(i);
                // The site id comes from the first task with a non-zero site id, and the whole
                // batch is filed under that one site.
                if(siteid == 0) {
                    siteid = task.siteid;
                }
                nodes.add(new TransferTaskPoolAdapter.TransferItemNode(task));
            }
            pool.notifyAddTasks(siteid, nodes);
        }
    }
    public class NetworkBinder extends Binder {
        public NetworkService getService() {
            return NetworkService.this;
        }
    }
    public class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity is checked again here rather than read from the intent, so the pool
            // always gets the current state.
            boolean state = NetworkUtils.isNetworkConnected(context);
            Log.i("test", "state:"+state);
            pool.SetNetworkAvailable(state);
        }
    }
}
