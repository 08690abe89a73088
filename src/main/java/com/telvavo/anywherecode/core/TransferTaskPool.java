/*
 * Queues FTP transfer tasks and runs them on a worker thread, keeping each task in one of three
 * lists: failed, doing or wait. Every list operation that takes the lock uses the same one, and
 * the worker blocks on its condition in take() until transfers are started, the network is marked
 * available and a waiting task exists. The worker moves a task from wait to doing and runs it
 * through the FTP connection the service returns for its siteid. It then removes the task on
 * success or moves it to failed. Rows shown through Callback are numbered failed first, then
 * doing, then wait, and each change reports positions in that order.
 */
package com.telvavo.anywherecode.core;

import android.util.Log;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.ftp.FTPConnect;
import com.telvavo.anywherecode.core.model.RemoteFileModel;
import com.telvavo.anywherecode.service.NetworkService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//transfer TransferTask pool producer
public class TransferTaskPool {
    public final String TAG = "TransferTaskPool";
    private Lock lock = new ReentrantLock();
    private Condition notEmpty = lock.newCondition();
    /**
     * Lists and status stay in step: wait holds status 1, doing 0 and failed -1.
     */
    private LinkedList<TransferTask> wait_tasks = new LinkedList<>();
    private LinkedList<TransferTask> failed_tasks = new LinkedList<>();
    private LinkedList<TransferTask> doing_tasks = new LinkedList<>();
    private ArrayList<TransferThread> threads = new ArrayList<>();
    /**
     * Written without the lock in SetNetworkAvailable and read by take(); it stays true until a
     * caller reports otherwise.
     */
    private boolean network_available = true;
    /**
     * True from construction; Stop() sets it false and Start() sets it back.
     */
    private boolean is_starting = true;
    private NetworkService service;
    private Callback callback;

    public static TransferTaskPool instance = null;

    private TransferTaskPool(NetworkService s){
        this.service = s;
    }

    /**
     * Creates the singleton on the first call only; later calls ignore their argument and return
     * the same pool.
     */
    public static TransferTaskPool getInstance(NetworkService s){
        if(instance == null){
            instance = new TransferTaskPool(s);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(NetworkService) has run.
     */
    public static TransferTaskPool getInstance(){
        return instance;
    }

    public boolean isStarting(){
        return this.is_starting;
    }


    public void Start(){
        lock.lock();
        is_starting = true;
        if(threads.size() == 0){
            // The loop runs once, so a single worker thread handles every task, and a non-empty
            // threads list keeps a second Start() from adding more.
            for (int i = 0; i < 1; i++){
                TransferThread thread = new TransferThread();
                threads.add(thread);
                thread.start();
            }
        }
        notEmpty.signalAll();
        lock.unlock();
    }

    public void Stop(){
        is_starting = false;
        lock.lock();
        // Size is read first because each poll shrinks the list. Each aborted task goes to the
        // front of wait, so doing [A, B] ends as wait [B, A, ...], and with is_starting false the
        // worker then waits in take().
        int size = doing_tasks.size();
        for(int i = 0; i < size; i++){
            TransferTask task = doing_tasks.poll();
            service.getFtp(task.siteid).Abort(task.uuid);
            task.status = 1;
            wait_tasks.offerFirst(task);
        }
        lock.unlock();
    }

    public void Clear(){
        lock.lock();
        int i, size = 0;
        size = doing_tasks.size();
        for(i = 0; i < size; i++){
            TransferTask task = doing_tasks.poll();
            service.getFtp(task.siteid).Abort(task.uuid);
        }
        // Count taken before clearing so the callback can delete every row from position 0.
        int len = getItemCount();
        failed_tasks.clear();
        doing_tasks.clear();
        wait_tasks.clear();
        if(callback != null){
          callback.notifyRangeDelete(0, len);
        }
        lock.unlock();

        //Send Transfer Empty netmsg
        CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferEmpty());
    }

    public void RemoveFailed(){
        lock.lock();
        int len = failed_tasks.size();
        failed_tasks.clear();
        if(callback != null){
            callback.notifyRangeDelete(0, len);
        }
        lock.unlock();

        // Checked after unlocking, so the count is read without the lock.
        if(getItemCount() == 0){
            CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferEmpty());
        }
    }

    public void RetryFailed(){
        lock.lock();
        int len = failed_tasks.size();
        int i = 0;
        for (; i < len; i++){
           TransferTask task = failed_tasks.get(i);
           task.status = 1;
           task.msg = "";
           // push adds at the head, so failed [A, B, C] goes to the front of wait in reverse
           // order, C, B, A, ahead of tasks already waiting.
           wait_tasks.push(task);
        }
        if(callback != null){
            callback.notifyRangeUpdate(0, getItemCount());
        }
        // With nothing moved, the failed list is left as it is and no thread is woken.
        if(len > 0){
            failed_tasks.clear();
            notEmpty.signalAll();
        }
        lock.unlock();
    }

    /**
     * Only enabling wakes the worker, and only while started; disabling just makes the next check
     * in take() hold.
     */
    public void SetNetworkAvailable(boolean enable){
        this.network_available = enable;
        if(enable && is_starting){
            lock.lock();
            notEmpty.signalAll();
            lock.unlock();
        }
    }


    public TransferTask getItem(int position){
        TransferTask task = null;
        lock.lock();
        if(position < failed_tasks.size()){
            task = failed_tasks.get(position);
        }
        // position is shifted by each list's size in turn. With 2 failed, 1 doing and 3 waiting,
        // position 4 becomes 2, which is not under 1, then 1, giving wait_tasks.get(1); a position
        // past the end returns null.
        if(task == null && ((position-=failed_tasks.size())<doing_tasks.size())){
            task = doing_tasks.get(position);
        }
        if(task == null && ((position-=doing_tasks.size())<wait_tasks.size())){
            task = wait_tasks.get(position);
        }
        lock.unlock();
        return task;
    }

    /**
     * Reads the three sizes without taking the lock.
     */
    public int getItemCount(){
        int stacks = wait_tasks.size();
        stacks += failed_tasks.size();
        stacks += doing_tasks.size();
        return stacks;
    }


    //take the task.
    public TransferTask take() {
        lock.lock();
        try {
            // Posts TASK_WAIT before each wait, so a message goes out on entry and again after
            // every wake-up that still cannot proceed.
            while (!network_available || !is_starting || wait_tasks.size() == 0){
                //发送等待进度
                CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferWait());
                notEmpty.await();
            }
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        // After an interrupt the loop is left with its condition possibly unmet, so poll can
        // return null; the worker skips a null task.
        TransferTask task = wait_tasks.poll();
        if(task != null){
            task.status = 0;
            doing_tasks.offer(task);
        }
        lock.unlock();
        return task;
    }

    public void UpdateTask(TransferTask other){
        lock.lock();
        if(callback != null){
            int i, size = doing_tasks.size();
            for(i = 0; i < size; i++){
                // Tasks are matched by uuid; the row is the task's doing index offset by the
                // failed count.
                if(doing_tasks.get(i).uuid == other.uuid){
                    callback.notifyUpdate(failed_tasks.size()+i);
                    break;
                }
            }
        }
        lock.unlock();
    }


    public void AddFailed(TransferTask other){
        lock.lock();
        // indexOf uses equals, which TransferTask does not override, so only the same object
        // matches; a task not in doing is ignored.
        int index = doing_tasks.indexOf(other);
        if(index > -1){
            TransferTask task = doing_tasks.remove(index);
            task.status = -1;
            failed_tasks.offer(task);
            if(callback != null){
                // The task moves from row failed+index to the last failed row; when it was doing's
                // first entry these are the same row, so one update covers it: with 2 failed it is
                // row 2 before and after.
                callback.notifyUpdate(failed_tasks.size()-1);
            }
        }
        lock.unlock();
    }


    public void AddTasks(ArrayList<TransferTask> datalist, TransferTask parent){
        lock.lock();
        boolean insert  = false;
        if(parent != null){
            int i, size = doing_tasks.size();
            for(i = 0; i < size; i++){
                // Children go to the head of wait only while the parent is still in doing;
                // iterating backward with offerFirst keeps their order, so [x, y] goes in front as
                // x, y and runs before older waiting tasks.
                if(doing_tasks.get(i).uuid == parent.uuid){
                    int len = datalist.size();
                    for(int j = len-1; j >= 0; j--){
                        TransferTask temptask = datalist.get(j);
                        temptask.status = 1;
                        wait_tasks.offerFirst(temptask);
                    }
                    if(callback != null){
                        // The first inserted row sits right after all failed and doing rows.
                        callback.notifyInsert(len, failed_tasks.size()+doing_tasks.size());
                    }
                    insert = true;
                    break;
                }
            }
        }

        // Without the parent in doing, children are appended to the end of wait.
        if(!insert){
            int i = 0, size = datalist.size();
            for(; i < size; i++){
                TransferTask temptask = datalist.get(i);
                temptask.status = 1;
                wait_tasks.offer(temptask);
            }
            if(callback != null){
                callback.notifyAppend(size);
            }
        }

        notEmpty.signalAll();
        lock.unlock();
    }

    public void AddTask(TransferTask task){
        lock.lock();
        task.status = 1;
        // offer on a LinkedList always succeeds, so each call appends one row.
        if(wait_tasks.offer(task)){
            if(callback != null){
                callback.notifyAppend(1);
            }
        }
        notEmpty.signalAll();
        lock.unlock();
    }

    // RemoveSuccessTask
    public void RemoveSuccessTask(TransferTask task){
        lock.lock();
        int i,size = doing_tasks.size();
        for(i=0; i < size; i++){
            // Matched by uuid, so a task already moved out of doing is simply not found.
            if(doing_tasks.get(i).uuid == task.uuid){
                doing_tasks.remove(i);
                if(callback != null){
                    callback.notifyDelete(failed_tasks.size()+i);
                }
                break;
            }
        }
        lock.unlock();
    }

    public ArrayList<TransferTask> getData(){
        lock.lock();
        ArrayList<TransferTask> data = new ArrayList<>();
        // Copies the lists under the lock into one snapshot in row order: failed, doing, wait.
        data.addAll(Arrays.asList(failed_tasks.toArray(new TransferTask[failed_tasks.size()])));
        data.addAll(Arrays.asList(doing_tasks.toArray(new TransferTask[doing_tasks.size()])));
        data.addAll(Arrays.asList(wait_tasks.toArray(new TransferTask[wait_tasks.size()])));
        lock.unlock();
        return data;
    }

    public void setCallback(Callback callback){
        this.callback = callback;
    }

    class TransferThread extends Thread{
        @Override
        public void run() {
            // 开始传输
            while (true) {
                // take() blocks until a task can run and has already moved it to doing.
                TransferTask task = take();
                if(task == null){
                    continue;
                }
                // Refreshes the task's row now that take() has set its status to doing.
                UpdateTask(task);
                //仅仅是添加目录节点操作
                if(task.type == 1){
                    // Trailing slashes let child paths be built by plain concatenation below.
                    if(!task.remote.endsWith("/")) {
                        task.remote += "/";
                    }
                    if(!task.local.endsWith("/")){
                        task.local += "/";
                    }
                    if(task.direction == 1){
                        File f = new File(task.local);
                        if(!f.exists()){
                            f.mkdirs();
                        }
                        FTPConnect ftp = service.getFtp(task.siteid);
                        if(ftp == null){
                            task.msg = service.getResources().getString(R.string.ftp_not_inited);
                            AddFailed(task);
                            continue;
                        }

                        ArrayList<RemoteFileModel> list = ftp.GetDirList(task.remote, false);
                        int len = list.size();
                        ArrayList<TransferTask> changes = new ArrayList<>();
                        int i = 0;
                        for(;i < len; i++){
                            RemoteFileModel m = list.get(i);
                            // Entries named '.' or '..', or containing '/', are skipped so only
                            // direct children become tasks.
                            if(m.name.equals(".") || m.name.equals("..") || m.name.indexOf('/') > -1){
                                continue;
                            }
                            TransferTask temptask = new TransferTask();
                            temptask.type = m.type;
                            temptask.remote = task.remote + m.name;
                            temptask.local  = task.local + m.name;
                            temptask.siteid = task.siteid;
                            // The uuid the constructor took from TransferTask.seq is replaced by
                            // one from FTPConnect's counter.
                            temptask.uuid      = FTPConnect.uuid ++;
                            temptask.direction = 1;
                            changes.add(temptask);
                        }
                        // AddTasks runs while the parent is still in doing, so the children go to
                        // the front of wait and a downloaded tree is walked depth first;
                        // RemoveSuccessTask then drops the parent.
                        AddTasks(changes, task);
                        RemoveSuccessTask(task);
                        continue;
                    }

                    FTPConnect ftp = service.getFtp(task.siteid);
                    if(ftp == null){
                        task.msg = service.getResources().getString(R.string.ftp_not_inited);
                        AddFailed(task);
                        continue;
                    }

                    // The parent is removed right after MkDir, so the AddTasks call below finds no
                    // parent in doing and appends the children at the end of wait, walking an
                    // uploaded tree level by level.
                    ftp.MkDir(task.remote);
                    RemoveSuccessTask(task);

                    ArrayList<TransferTask> list = new ArrayList<>();
                    try {
                        File parent = new File(task.local);
                        // A local path that is missing or not a directory ends the task with
                        // nothing queued.
                        if(!parent.exists() || !parent.isDirectory()){
                            continue;
                        }

                        File[] subs = parent.listFiles();
                        if (subs == null){
                            continue;
                        }

                        for(File f : subs){
                            TransferTask temptask = new TransferTask();
                            // Subdirectories become directory tasks and are expanded when the
                            // worker reaches them.
                            temptask.type = f.isDirectory() ? 1 : 0;
                            temptask.local = f.getAbsolutePath();
                            temptask.remote = task.remote + f.getName();
                            temptask.siteid = task.siteid;
                            temptask.uuid   = FTPConnect.uuid ++;
                            temptask.direction = 0;
                            list.add(temptask);
                        }

                        AddTasks(list, task);
                    }catch (Exception e){
                        task.msg = e.getMessage();
                        AddFailed(task);
                        e.printStackTrace();
                    }
                    continue;
                }

                FTPConnect ftp = service.getFtp(task.siteid);
                if(ftp == null){
                    task.msg = service.getResources().getString(R.string.ftp_not_inited);
                    AddFailed(task);
                    continue;
                }

                // Reconnects once when needed; a failed connect fails the task without trying the
                // transfer.
                if(!ftp.IsConnect()){
                    if (!ftp.Connect()){
                        task.msg = service.getResources().getString(R.string.connect_failed);
                        AddFailed(task);
                        continue;
                    }
                }


                //如果是上传方式
                if(task.direction == 0){
                    int ret = ftp.Upload(task.uuid, task.local, task.remote);
                    String msg = ftp.GetErrorMsg();
                    // The completion message goes out for every result, before the task leaves
                    // doing.
                    CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferComplete(task.uuid, ret, msg));
                    if(ret == 0){
                        RemoveSuccessTask(task);
                    }else if(ret == -1){
                        task.msg = service.getResources().getString(R.string.ftp_unconnect);
                        AddFailed(task);
                    }else{
                        task.msg = msg;
                        AddFailed(task);
                    }
                }else{
                    // local must contain '/': everything before the last one is created as the
                    // parent directory, so /sdcard/site/a.txt creates /sdcard/site.
                    String localdir = task.local.substring(0, task.local.lastIndexOf("/"));
                    File pdir = new File(localdir);
                    if(!pdir.exists()){
                        pdir.mkdirs();
                    }
                    Log.i("test", "local:"+task.local + ";remote:"+task.remote);
                    int ret = ftp.Download(task.uuid, task.remote, task.local);
                    String msg = ftp.GetErrorMsg();
                    CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferComplete(task.uuid, ret, msg));
                    if(ret == 0){
                        RemoveSuccessTask(task);
                    }else{
                        task.msg = msg;
                        AddFailed(task);
                    }
                }
            }
        }
    }

    /**
     * Positions passed to the notify methods count rows in failed, doing, wait order, as getItem
     * does.
     */
    public interface Callback {
        void onAppend(ArrayList<TransferTask> list);
        void onInsert(TransferTask parent, ArrayList<TransferTask> list);
        void onDelete(TransferTask task);
        void onUpdate(TransferTask task);
        void notifyDelete(int pos);
        void notifyAppend(int count);
        void notifyInsert(int count, int position);
        void notifyUpdate(int pos);
        void notifyRangeDelete(int pos, int count);
        void notifyRangeUpdate(int pos, int count);
    }
}
