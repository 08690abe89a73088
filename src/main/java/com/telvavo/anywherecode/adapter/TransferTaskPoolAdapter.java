/*
 * Keeps a queue of FTP upload and download tasks grouped by site, shows it as an expandable
 * RecyclerView list, and runs worker threads that carry the tasks out. Each site header is
 * followed by its failed rows, then its transferring rows, then its waiting rows, and every
 * adapter position is computed from that order. Workers block in take under a shared lock until
 * the pool is started, the network is up and a task is waiting; take then moves the task from the
 * wait list to the transfer list. Workers report progress and results as Messages to taskHander,
 * whose handlers change the lists under the lock and send the matching RecyclerView notifications.
 * A directory task is expanded into child tasks that are placed at the front of its site's wait
 * list.
 */
package com.telvavo.anywherecode.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvavo.anywherecode.R;
import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.TransferTask;
import com.telvavo.anywherecode.core.ftp.FTPConnect;
import com.telvavo.anywherecode.core.model.RemoteFileModel;
import com.telvavo.anywherecode.service.NetworkService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import static com.telvavo.anywherecode.adapter.TransferTaskPoolAdapter.TransferItemNode.TaskType.Failed;
import static com.telvavo.anywherecode.adapter.TransferTaskPoolAdapter.TransferItemNode.TaskType.Transfer;
import static com.telvavo.anywherecode.adapter.TransferTaskPoolAdapter.TransferItemNode.TaskType.Wait;

/**
 * Singleton adapter whose m_children list is both the display model and the work queue. Almost
 * every change to it is made while holding lock, which workers also hold inside take.
 */
public class TransferTaskPoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	/**
	 * Shared by both getInstance forms; it is set only by the form that takes a service.
	 */
	private static TransferTaskPoolAdapter mInstance;
	public final String TAG="TransferTaskPool";
	private LinkedList<TransferItemNode> m_children;
	private OnItemClickListener listener;
	private static HashMap<Integer,String> sites;
	/**
	 * Static, so it is shared by every instance; task rows strip this prefix from local paths.
	 */
	private static String rootdir;
	/**
	 * Workers wait on notEmpty inside take. Each path that can make take's wait condition true
	 * signals all waiters: adding, inserting and retrying tasks, Start, addWorker and network
	 * recovery.
	 */
	private Lock lock=new ReentrantLock();
	private Condition notEmpty=lock.newCondition();
	private NetworkService m_service;
	/**
	 * One worker per site id key, and entries are never removed here. addWorker caps the total
	 * size at m_maxThreads, but Start caps only the threads it starts in that call.
	 */
	private HashMap<Long,TransferThread> threads=new HashMap<>();
	private int m_maxThreads=3;
	/**
	 * Set by Start and cleared by Stop; take blocks while it is false.
	 */
	private boolean is_starting;
	private boolean network_available=true;
	/**
	 * Message codes for taskHander: the notify methods send them from worker threads, and
	 * handleMessage maps each code to one on* method.
	 */
	private final static int MSG_TASK_ADD =1;
	private final static int MSG_TASK_SUCCESS=2;
	private final static int MSG_TASK_FAILED=3;
	private final static int MSG_TASK_UPDATE=4;
	private final static int MSG_TASK_INSERT_FRONT=5;
	private TransferTaskPoolAdapter(NetworkService service){
		m_service=service;
		m_children=new LinkedList<>();
	}

	/**
	 * The first call creates the pool; a later service instance takes over the running workers, so
	 * they never use a destroyed one. The no-argument form returns null until then.
	 */
	public static TransferTaskPoolAdapter getInstance(NetworkService service){
		if(mInstance==null){
			mInstance=new TransferTaskPoolAdapter(service);
		}else{
			mInstance.m_service=service;
		}
		return mInstance;
	}

	public static TransferTaskPoolAdapter getInstance(){
		return mInstance;
	}

	public void setContext(Context con){
		context=con;
	}

	/**
	 * A trailing slash is appended so setItem also removes the separator. For example,
	 * "/sdcard/code" is stored as "/sdcard/code/", and the local path "/sdcard/code/a.txt" is then
	 * shown as "a.txt".
	 */
	public void SetRootDir(String dir){
		rootdir=dir;
		if(!dir.endsWith("/")){
			rootdir=rootdir+"/";
		}
	}

	/**
	 * Logs each site's three lists, one line per list.
	 */
	public void debug(){
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			Log.i("test", "failed:" + m_children.get(i).children(Failed).toString());
			Log.i("test", "transfer:" + m_children.get(i).children(Transfer).toString());
			Log.i("test", "wait:" + m_children.get(i).children(Wait).toString());
		}
	}

	public void SetSiteList(HashMap<Integer,String> siteslist){
		sites=siteslist;
	}

	/**
	 * Site headers have a null task and task rows have one. A position that getItem cannot resolve
	 * is treated as a task row.
	 */
	@Override
	public int getItemViewType(int position) {
		TransferItemNode node=getItem(position);
		if(node==null)return TransferTaskViewHolder.CHILD_ITEM;
		if(node.task!=null)
			return TransferTaskViewHolder.CHILD_ITEM;
		return TransferTaskViewHolder.PARENT_ITEM;
	}

	/**
	 * Returns null when setContext has not been called. Both view types use the same holder class
	 * with different layouts.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		RecyclerView.ViewHolder vh=null;
		if(context!=null){
			if(viewType== TransferTaskViewHolder.CHILD_ITEM){
				view= LayoutInflater.from(context).inflate(R.layout.listitem_transfer,parent,false);
				vh=new TransferTaskViewHolder(view,listener);
			}
			else{
				view=LayoutInflater.from(context).inflate(R.layout.listitem_transfer_site,parent,false);
				vh=new TransferTaskViewHolder(view,listener);
			}
		}else{
			Log.i("test","context is null");
		}

		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TransferItemNode node=getItem(position);
		if(node==null)return;
		if(node.task!=null) {
			((TransferTaskViewHolder) holder).setItem(node.task);
		}
		else{
			((TransferTaskViewHolder) holder).setItem(node.id,node.name);
		}
	}

	/**
	 * Counts every task across all sites whether or not its site is expanded, unlike getItemCount,
	 * which counts visible rows.
	 */
	public int getTaskCount(){
		int count=0;
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			count+=m_children.get(i).childCount();
		}
		return count;
	}

	/**
	 * take uses this count in its wait condition: zero keeps workers asleep.
	 */
	public int getWaitTaskCount(){
		int count=0;
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			count+=m_children.get(i).childCount(Wait);
		}
		return count;
	}

	/**
	 * Adds one header row per site, plus that site's children while it is expanded.
	 */
	@Override
	public int getItemCount() {
		int count=0;
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			count+=m_children.get(i).itemCount();
		}
		return count;
	}

	/**
	 * Walks the sites, subtracting each site's row count until the position falls inside one. For
	 * example, with site A expanded with two children (three rows) followed by site B: position 0
	 * gives A's header, position 2 gives A.child(1), and position 3 becomes 0 at B and gives B's
	 * header.
	 */
	public TransferItemNode getItem(int index){
		int sites=m_children.size();
		TransferItemNode item=null;
		for(int i=0;i<sites;i++){
			TransferItemNode node=m_children.get(i);
			int count=node.itemCount();
			if(index==0){
				item=node;
				break;
			}else if(index<count){
				item=node.child(index-1);
				break;
			}else{
				index=index-count;
			}
		}
		return item;
	}

	/**
	 * Linear search by site id; returns null when no site matches.
	 */
	public TransferItemNode getSite(long siteid){
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			TransferItemNode item=m_children.get(i);
			if(item.id==siteid){
				return item;
			}
		}
		return null;
	}

	/**
	 * A duplicate site id is ignored. A new site also gets a worker if the thread cap allows one.
	 */
	public void addSite(long siteid,String siteName){
		if(getSite(siteid)!=null)return;
		TransferItemNode node=new TransferItemNode(siteid,siteName);
		m_children.add(node);
		addWorker(siteid);
	}

	/**
	 * Returns the adapter position of the site's header, or -1. For example, if the first site
	 * takes three rows, the second site's header is at 3.
	 */
	public int siteIndexOf(long siteid){
		int i=0;
		int index=0;
		int sites=m_children.size();
		for(;i<sites;i++){
			TransferItemNode site=m_children.get(i);
			if(site.id==siteid){
				break;
			}
			index+=site.itemCount();
		}
		return i<sites?index:-1;
	}
	//展开
	public void onExpand(long siteid){
		lock.lock();
		int i=0;
		int index=0;
		int sites=m_children.size();
		for(;i<sites;i++){
			TransferItemNode site=m_children.get(i);
			if(site.id==siteid){
				if(!site.isExpanded()){
					site.setExpanded(true);
					notifyItemRangeInserted(index+1,site.childCount());
				}
				break;
			}
			index+=site.itemCount();
		}
		lock.unlock();
	}
	//合拢
	public void onCollapse(long id){
		lock.lock();
		int i=0;
		int index=0;
		int sites=m_children.size();
		for(;i<sites;i++){
			TransferItemNode site=m_children.get(i);
			if(site.id==id){
				if(site.isExpanded()){
					site.setExpanded(false);
					notifyItemRangeRemoved(index+1,site.childCount());
				}
				break;
			}
			index+=site.itemCount();
		}
		lock.unlock();
	}
	/*
		添加队列：追加到队列尾部
	 */
	public void onAddTasks(int siteid, Object list){
		lock.lock();
		TransferItemNode site=getSite(siteid);
		if(site!=null){
			boolean expand=site.isExpanded();
			int index=0;
			if(expand)
				index=site.childCount()+siteIndexOf(siteid);
			LinkedList<TransferItemNode> tasks=(LinkedList<TransferItemNode>)list;
			site.append(tasks,Wait);
			if(expand){
				notifyItemRangeInserted(index+1,tasks.size());
			}
			notEmpty.signalAll();
		}
		lock.unlock();
		CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferAdded());
	}

	/*
		插入队列：插放在正在传输和失败队列后面
	 */
	public void onInsertTasks(int siteid,Object list){
		lock.lock();
		TransferItemNode site=getSite(siteid);
		if(site!=null){
			boolean expand=site.isExpanded();
			int index=0;
			if(expand)
				index=site.childCount(Failed)+site.childCount(Transfer)+siteIndexOf(siteid);
			LinkedList<TransferItemNode> tasks=(LinkedList<TransferItemNode>)list;
			site.insertFront(tasks,Wait);
			if(expand){
				notifyItemRangeInserted(index+1,tasks.size());
			}
			notEmpty.signalAll();
		}
		lock.unlock();
	}

	/**
	 * Handles both finished files and directory tasks that have been expanded. remove returns the
	 * child index over the failed, transfer and wait order, so the row is header plus one plus
	 * that index; -1 means the task was not found and nothing is notified.
	 */
	public void onRemoveSuccess(int siteid, int taskid){
		lock.lock();
		TransferItemNode site=getSite(siteid);
		if(site!=null){
			int siteindex=siteIndexOf(siteid);
			if(siteindex>-1) {
				int index=site.remove(taskid);
				if(site.isExpanded()&&index>-1){
					notifyItemRemoved(siteindex+index+1);
				}
			}
		}
		lock.unlock();
		// The last task is gone: TASK_COMPLETE, posted from the worker, may arrive before this.
		if(getTaskCount()==0){
			CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferEmpty());
		}
	}

	public void onFailedTask(int siteid, int taskid){
		lock.lock();
		TransferItemNode site=getSite(siteid);
		if(site!=null){
			int siteindex=siteIndexOf(siteid);
			int index=site.indexOf(taskid);
			if(index>-1){
				TransferItemNode node=site.child(index);
				// failed
				node.task.status=-1;
				int moveFrom=index+siteindex+1;
				// The failed count is read once the node is removed, so moveTo is the slot just after
				// the other failed rows (a task that Stop put there moves to their end). For example,
				// with the header at 0, one failed row and the task at child index 2, it moves from 3
				// to 2.
				site.remove(taskid);
				int failedCount=site.childCount(Failed);
				int moveTo=failedCount+siteindex+1;
				site.append(node,Failed);
				// When the task was already the last failed row, the positions match and only its
				// content is refreshed.
				if(site.isExpanded()){
                    if(moveFrom==moveTo){
						notifyItemChanged(moveFrom);
					}else {
						Log.i("test","move:"+moveFrom+";"+moveTo+";"+siteindex+";"+failedCount);
						notifyItemMoved(moveFrom, moveTo);
						notifyItemChanged(moveTo);
					}
				}
			}
		}
		lock.unlock();
	}

	/**
	 * Refreshes one row in place, for example after take has set status 0. A task polled from the
	 * head of the wait list and appended to the end of the transfer list keeps the same position,
	 * so no move is needed.
	 */
	public void onUpdateTask(int siteid,int taskid){
		lock.lock();
		TransferItemNode site=getSite(siteid);
		if(site!=null&&site.isExpanded()){
			int siteindex=siteIndexOf(siteid);
			if(siteindex>-1){
				int index=site.indexOf(taskid);
				if(index>-1){
					notifyItemChanged(siteindex+index+1);
				}
			}
		}
		lock.unlock();
	}

	/**
	 * The notify methods run on worker threads and only post to taskHander, so list changes and
	 * RecyclerView notifications happen on the handler's thread in send order. Site and task ids
	 * are narrowed to int to fit the Message's arg fields and the on* signatures.
	 */
	public void notifyAddTasks(long siteid,LinkedList<TransferItemNode> list){
		Message msg=taskHander.obtainMessage(MSG_TASK_ADD);
		msg.what=MSG_TASK_ADD;
		msg.arg1=(int)siteid;
		msg.obj=list;
		taskHander.sendMessage(msg);
	}

	public void notifyInsertFrontTasks(long siteid,LinkedList<TransferItemNode> list){
		Message msg=taskHander.obtainMessage(MSG_TASK_INSERT_FRONT);
		msg.what=MSG_TASK_INSERT_FRONT;
		msg.arg1=(int)siteid;
		msg.obj=list;
		taskHander.sendMessage(msg);
	}

	public void notifyRemoveTask(long siteid,long taskid){
		Message msg=taskHander.obtainMessage(MSG_TASK_SUCCESS);
		msg.what=MSG_TASK_SUCCESS;
		msg.arg1=(int)siteid;
		msg.arg2=(int)taskid;
		taskHander.sendMessage(msg);
	}

	public void notifyFailedTask(long siteid,long taskid){
		Message msg=taskHander.obtainMessage(MSG_TASK_FAILED);
		msg.what=MSG_TASK_FAILED;
		msg.arg1=(int)siteid;
		msg.arg2=(int)taskid;
		taskHander.sendMessage(msg);
	}

	public void notifyUpdateTask(long siteid,long taskid){
		Message msg=taskHander.obtainMessage(MSG_TASK_UPDATE);
		msg.what=MSG_TASK_UPDATE;
		msg.arg1=(int)siteid;
		msg.arg2=(int)taskid;
		taskHander.sendMessage(msg);
	}

	public boolean isStarting(){
		return is_starting;
	}

	/**
	 * Restoring the network wakes waiting workers. Losing it only makes later take calls block; a
	 * transfer already running continues.
	 */
	public void SetNetworkAvailable(boolean available){
		network_available=available;
		if(available&&is_starting){
			lock.lock();
			notEmpty.signalAll();
			lock.unlock();
		}
	}

	/**
	 * Starts a worker for each FTP site from the service that has none yet, counting up to
	 * m_maxThreads new workers in the map's iteration order. It then signals so that blocked
	 * workers recheck the now-true started flag.
	 */
	public void Start(){
		lock.lock();
		is_starting =true;
		int workers=0;
		Map<Integer,FTPConnect> ftps=m_service.getAllFtps();
		for(Map.Entry<Integer,FTPConnect> entry:ftps.entrySet()){
			long siteid=entry.getKey();
			if(workers>=m_maxThreads)
				break;
			if(!threads.containsKey(siteid)){
				TransferThread thread=new TransferThread(siteid);
				threads.put(siteid,thread);
				thread.start();
				workers++;
			}
		}
		notEmpty.signalAll();
		lock.unlock();
	}

	/**
	 * Starts a worker only while the total thread count is below m_maxThreads and the site has no
	 * worker yet.
	 */
	public void addWorker(long siteid){
		lock.lock();
		Log.i("test","transefer s:"+threads.size()+";ms:"+m_maxThreads);
		if(threads.size()<m_maxThreads&&!threads.containsKey(siteid)){
			TransferThread thread=new TransferThread(siteid);
			threads.put(siteid,thread);
			thread.start();
			notEmpty.signalAll();
		}
		lock.unlock();
	}

	/**
	 * Moves every transferring task to the end of its site's failed list with status 1 and asks
	 * the FTP connection to abort it. Clearing is_starting makes workers block at their next take.
	 */
	public void Stop(){
		is_starting=false;
		lock.lock();
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			TransferItemNode site=m_children.get(i);
			LinkedList<TransferItemNode> list=site.children(Transfer);
			int count=list.size();
			if(count>0){
				FTPConnect ftp=m_service.getFtp((int)site.id);
				for(int j=0;j<count;j++){
					// waiting
					list.get(j).task.status=1;
					if(ftp!=null)
						ftp.Abort(list.get(j).task.uuid);
				}
				site.append(list,Failed);
				site.clear(Transfer);
			}
		}
		lock.unlock();
	}

	/**
	 * Removes the site headers as well, unlike Clear, which keeps them.
	 */
	public void clearAll(){
		lock.lock();
		m_children.clear();
		lock.unlock();
	}
	/**
	 * Aborts running transfers and empties each site's three lists, keeping the headers. Sites are
	 * handled in order, so siteIndexOf already reflects earlier removals. For example, after site
	 * A's two children are removed, site B's header is at position 1.
	 */
	public void Clear(){
		lock.lock();
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			TransferItemNode site=m_children.get(i);
			int sitestart=siteIndexOf(site.id);
			int count=site.childCount();
			LinkedList<TransferItemNode> list=site.children(Transfer);
			int countTransfer=list.size();
			FTPConnect ftp=m_service.getFtp((int)site.id);
			if(ftp!=null)
				for(int j=0;j<countTransfer;j++){
					ftp.Abort(list.get(j).task.uuid);
				}
			site.clearAll();
			if(site.isExpanded())
				notifyItemRangeRemoved(sitestart+1,count);
		}
		lock.unlock();
		CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferEmpty());
	}

	/**
	 * Failed rows come first among a site's children, so they form the range that starts right
	 * after the header.
	 */
	public void RemoveFailed(){
		lock.lock();
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			TransferItemNode site=m_children.get(i);
			int sitestart=siteIndexOf(site.id);
			int count=site.childCount(Failed);
			site.clear(Failed);
			if(site.isExpanded())
				notifyItemRangeRemoved(sitestart+1,count);
		}
		lock.unlock();
		if(getTaskCount()==0){
			CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferEmpty());
		}
	}

	/**
	 * Moves all failed tasks to the front of the wait lists with status 1. The list is cloned
	 * because children returns the live list, which clear(Failed) empties. For example, with the
	 * header at 0, two failed rows and one transferring row, rows 1 to 2 are removed, the
	 * transferring row moves up to 1, and the tasks are reinserted at 2.
	 */
	public void RetryFailed(){
		lock.lock();
		int count=0;
		int sites=m_children.size();
		for(int i=0;i<sites;i++){
			TransferItemNode site=m_children.get(i);
			int sitestart=siteIndexOf(site.id);
			LinkedList<TransferItemNode> children=(LinkedList<TransferItemNode>)site.children(Failed).clone();
			site.clear(Failed);
			int size = children.size();
			for(int j=0;j<size;j++){
				// waiting
				children.get(j).task.status=1;
			}
			if(size>0) {
				count+=size;
				site.insertFront(children, Wait);
				if(site.isExpanded()){
					notifyItemRangeRemoved(sitestart+1, size);
					notifyItemRangeInserted(sitestart + 1 + site.childCount(Transfer), size);
				}
			}
		}
		if(count>0){
			notEmpty.signalAll();
		}
		lock.unlock();
	}

	/**
	 * The caller must hold lock. A siteid of 0 matches any site, so the first site in order that
	 * has a waiting task gives one. The task gets status 0 and moves to the end of its site's
	 * transfer list.
	 */
	private TransferTask takeOne(long siteid){
		int sites=m_children.size();
		TransferTask task=null;
		for(int i=0;i<sites;i++){
			TransferItemNode node=m_children.get(i);
			if(siteid==node.id||siteid==0){
				if(node.childCount(Wait)> 0){
					TransferItemNode child=node.poll(Wait);
					if(child!=null) {
						task = child.task;
						// transferring
						task.status = 0;
						node.append(child, Transfer);
						break;
					}
				}
			}
		}
		return task;
	}

	/**
	 * The loop rechecks its condition after every wakeup and posts TransferWait each time it
	 * sleeps. It prefers the worker's current site and falls back to any site; a null result means
	 * neither gave a task.
	 */
	public TransferTask take(long siteid){
		lock.lock();
		try {
			while (!network_available||!is_starting||getWaitTaskCount()==0){
				Log.i("test", "task wait");
				CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferWait());
				notEmpty.await();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		TransferTask task=takeOne(siteid);
		if(task==null) {
			task = takeOne(0);
			Log.i("test", "take task 3");
		}
		lock.unlock();
		return task;
	}

	/**
	 * siteid is the worker's home site and current_siteid is the site of its last task. The run
	 * loop never ends, so each worker lives as long as the process.
	 */
	class TransferThread extends Thread{
		private long siteid;
		private long current_siteid;
		public TransferThread(long id){
			siteid=id;
			current_siteid=id;
		}
		@Override
		public void run() {
			while(true){
				Log.i("test","take task");
				TransferTask task=take(current_siteid);
				if(task!=null) {
					Log.i("test","task id:"+task.uuid);
					// The next take prefers this site, whose connection was just used.
					current_siteid=task.siteid;
					// Refreshes the row so it shows transferring.
					notifyUpdateTask(task.siteid,task.uuid);
					// A site not yet connected is connected first; then its task runs.
					FTPConnect site = m_service.getFtp(task.siteid);
					if (site != null && !site.IsConnect() && !site.Connect()) {
						task.msg = m_service.getResources().getString(R.string.connect_failed);
						notifyFailedTask(task.siteid, task.uuid);
					} else if (task.type == 1) {
						// directory task
						// Child paths are built by plain concatenation, so both sides need a
						// trailing slash.
						if(!task.remote.endsWith("/")){
							task.remote=task.remote+"/";
						}
						if(!task.local.endsWith("/")){
							task.local=task.local+"/";
						}
						// download
						if (task.direction == 1) {
							downloadDir(task);
						} else {
							uploadDir(task);
						}
					} else {
						FTPConnect ftp = m_service.getFtp(task.siteid);
						if (ftp == null) {
							task.msg = m_service.getResources().getString(R.string.ftp_not_inited);
							notifyFailedTask(task.siteid, task.uuid);
						} else {
							// upload
							if (task.direction == 0)
								uploadFile(ftp, task);
							else
								downloadFile(ftp, task);
						}
					}
				}else{
					// With no task taken, the worker goes back to preferring its home site.
					current_siteid=siteid;
				}
			}
		}

		/**
		 * Creates the local parent directories from the path up to the last slash.
		 * TransferComplete is posted with the raw result before the queue is updated, and 0 means
		 * success.
		 */
		private void downloadFile(FTPConnect ftp,TransferTask t){
			String path=t.local.substring(0,t.local.lastIndexOf("/"));
			File f=new File(path);
			if(!f.exists()){
				f.mkdirs();
			}
			Log.i("test", "download file local:" + t.local + ";remote:" + t.remote);
			int ret=ftp.Download(t.uuid,t.remote,t.local);
			String msg=ftp.GetErrorMsg();
			CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferComplete(t.uuid,ret,msg));
			if(ret==0){
				notifyRemoveTask(t.siteid,t.uuid);
			}else{
				t.msg = msg;
				notifyFailedTask(t.siteid,t.uuid);
			}
		}

		/**
		 * Lists the remote directory and queues one child task per entry, copying the entry's
		 * type. A subdirectory becomes another directory task, so the tree is walked through the
		 * queue rather than by recursion. The "." and ".." entries are skipped, and so is any name
		 * that would resolve outside the local directory.
		 */
		private void downloadDir(TransferTask t){
			File outdir=new File(t.local);
			if(!outdir.exists()){
				outdir.mkdirs();
			}
			Log.i("test", "download dir local:" + t.local + ";remote:" + t.remote);

			FTPConnect ftp=m_service.getFtp(t.siteid);
			if(ftp==null){
				t.msg = m_service.getResources().getString(R.string.ftp_not_inited);
				notifyFailedTask(t.siteid,t.uuid);
				return;
			}
			ArrayList<RemoteFileModel> files=ftp.GetDirList(t.remote,false);
			int count=files.size();

			LinkedList<TransferItemNode> localfiles=new LinkedList<>();

			for(int j=0;j<count;j++){
				RemoteFileModel model=files.get(j);
				if(model.name.equals(".")||model.name.equals(".."))continue;
				if(!isInsideDir(outdir,model.name))continue;
				TransferTask task=new TransferTask();
				task.type=model.type;
				task.remote=t.remote+model.name;
				task.local=t.local+model.name;
				task.siteid=t.siteid;
				// Each child takes a new id from the static counter on FTPConnect, and the
				// handlers find it by that id.
				task.uuid=FTPConnect.uuid++;
				// download, waiting
				task.direction=1;
				task.status=1;
				localfiles.add(new TransferItemNode(task));
			}
			// Both messages go to the same handler; the entries are inserted before the directory
			// row is removed, so the queue never looks empty in between. Inserting at the front of
			// the wait queue makes a directory's contents run before tasks queued earlier.
			notifyInsertFrontTasks(t.siteid,localfiles);
			notifyRemoveTask(t.siteid, t.uuid);
		}

		/**
		 * Canonical paths resolve "..", and the trailing separator blocks prefix matches on
		 * sibling directories. For example, with base "/data/out", the name "../outside/x"
		 * resolves to "/data/outside/x". That path starts with "/data/out" but not with
		 * "/data/out/", so it is rejected. Any IOException also rejects the name.
		 */
		private boolean isInsideDir(File dir,String name){
			try {
				String base=dir.getCanonicalPath();
				String target=new File(dir,name).getCanonicalPath();
				return target.startsWith(base.endsWith(File.separator)?base:base+File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * A result of -1 gets a fixed not-connected message; any other nonzero result uses the
		 * connection's own error text.
		 */
		private void uploadFile(FTPConnect ftp,TransferTask t){
			int ret=ftp.Upload(t.uuid,t.local,t.remote);
			String msg=ftp.GetErrorMsg();
			CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferComplete(t.uuid,ret,msg));
			if(ret==0){
				notifyRemoveTask(t.siteid,t.uuid);
			}else if(ret==-1){
				// not connected
				t.msg=m_service.getResources().getString(R.string.ftp_unconnect);
				notifyFailedTask(t.siteid,t.uuid);
			}else{
				t.msg=msg;
				notifyFailedTask(t.siteid,t.uuid);
			}
		}

		/**
		 * Creates the remote directory, then queues one task per local entry, with type 1 for
		 * subdirectories. Child local paths have no trailing slash; run adds one when a child runs
		 * as a directory. Any exception fails the directory task with its message.
		 */
		private void uploadDir(TransferTask t){
			FTPConnect ftp=m_service.getFtp(t.siteid);
			if(ftp==null){
				t.msg = m_service.getResources().getString(R.string.ftp_not_inited);
				notifyFailedTask(t.siteid,t.uuid);
				return;
			}
			ftp.MkDir(t.remote);
			try {
				File dir=new File(t.local);
				LinkedList<TransferItemNode> localfiles=new LinkedList<>();
				if(dir.isDirectory()&&dir.exists()){
					File[] files=dir.listFiles();
					if(files.length>0){
						for(File f:files){
							TransferTask task=new TransferTask();
							task.type=f.isDirectory()?1:0;
							task.local=f.getAbsolutePath();
							task.remote=t.remote+f.getName();
							task.siteid=t.siteid;
							task.uuid=FTPConnect.uuid++;
							// upload, waiting
							task.direction=0;
							task.status=1;
							localfiles.add(new TransferItemNode(task));
						}
						notifyInsertFrontTasks(t.siteid,localfiles);
					}
					// Removed after its entries are queued, and even when the listing is empty, so
					// an empty directory just disappears from the queue.
					notifyRemoveTask(t.siteid,t.uuid);
				}else{
					t.msg = m_service.getResources().getString(R.string.dir_not_exists);
					notifyFailedTask(t.siteid,t.uuid);
				}
			} catch (Exception e) {
				t.msg=e.getMessage();
				notifyFailedTask(t.siteid,t.uuid);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Serves two roles. A site header has id set to the site id, three lists and a null task. A
	 * task row has id set to the task uuid, a task and null lists, so the list methods are meant
	 * for site nodes.
	 */
	public static class TransferItemNode{
		public enum TaskType{
			Failed,
			Transfer,
			Wait,
		}
		public long id;
		public String name;
		/**
		 * New sites start expanded, so their tasks are visible at once.
		 */
		private boolean expanded=true;
		private LinkedList<TransferItemNode> m_failedLists;
		private LinkedList<TransferItemNode> m_transferLists;
		private LinkedList<TransferItemNode> m_waitLists;
		public TransferTask task;

		/**
		 * The row name is the last segment of the local path, or the whole path when it has no
		 * slash.
		 */
		public TransferItemNode(TransferTask t){
			id=t.uuid;
			int index=t.local.lastIndexOf("/");
			if(index>-1)
				name=t.local.substring(index+1);
			else
				name=t.local;
			task=t;
		}

		/**
		 * Returns null when the chosen list is empty.
		 */
		public TransferItemNode poll(TaskType type){
			TransferItemNode node=null;
			switch (type) {
				case Failed:
					node=m_failedLists.poll();break;
				case Transfer:
					node=m_transferLists.poll();break;
				case Wait:
					node=m_waitLists.poll();break;
			}
			return node;
		}

		public void clear(TaskType type){
			switch (type) {
				case Failed:
					m_failedLists.clear();break;
				case Transfer:
					m_transferLists.clear();break;
				case Wait:
					m_waitLists.clear();break;
			}
		}

		public void clearAll(){
			m_failedLists.clear();
			m_transferLists.clear();
			m_waitLists.clear();
		}

		/**
		 * Returns the live list, which Stop and RetryFailed rely on to mutate or clone it. A task
		 * node, whose lists are null, gets a fresh empty list instead.
		 */
		public LinkedList<TransferItemNode> children(TaskType type){
			LinkedList<TransferItemNode> nodes=null;
			switch (type) {
				case Failed:
					nodes=m_failedLists;break;
				case Transfer:
					nodes=m_transferLists;break;
				case Wait:
					nodes=m_waitLists;break;
			}
			return nodes!=null?nodes:new LinkedList<TransferItemNode>();
		}

		/**
		 * Indexes the failed, transfer and wait lists as one sequence. For example, with one
		 * failed and two transferring tasks, index 2 gives transfer.get(1). A negative or
		 * out-of-range index gives null.
		 */
		public TransferItemNode child(int index){
			TransferItemNode node=null;
			if(index>-1){
				int count=m_failedLists.size();
				if(index<count)
					return m_failedLists.get(index);
				index-=count;
				count=m_transferLists.size();
				if(index<count){
					return m_transferLists.get(index);
				}
				index-=count;
				count=m_waitLists.size();
				if(index<count){
					return m_waitLists.get(index);
				}
			}
			return node;
		}

		public int childCount(){
			return m_failedLists.size()+m_transferLists.size()+m_waitLists.size();
		}

		public int childCount(TaskType type){
			int count=0;
			switch (type) {
				case Failed:
					count=m_failedLists.size();break;
				case Transfer:
					count=m_transferLists.size();break;
				case Wait:
					count=m_waitLists.size();break;
			}
			return count;
		}

		public boolean isExpanded(){
			return expanded;
		}

		public void setExpanded(boolean expand){
			expanded=expand;
		}

		/**
		 * Header row plus its children while expanded, otherwise the header alone.
		 */
		public int itemCount(){
			return expanded?m_failedLists.size()+m_transferLists.size()+m_waitLists.size()+1:1;
		}

		public TransferItemNode(long siteid,String siteName){
			id=siteid;
			name=siteName;
			m_failedLists=new LinkedList<>();
			m_transferLists=new LinkedList<>();
			m_waitLists=new LinkedList<>();
		}

		/**
		 * Adds from the back so the batch keeps its order at the front. For example, wait [c] plus
		 * [a,b] adds b and then a, giving [a,b,c].
		 */
		public void insertFront(LinkedList<TransferItemNode> list, TaskType type){
			int count=list.size();
			switch (type) {
				case Failed:
					for(int i=count-1;i>=0;i--)
						m_failedLists.addFirst(list.get(i));
					break;
				case Transfer:
					for(int i=count-1;i>=0;i--)
						m_transferLists.addFirst(list.get(i));
					break;
				case Wait:
					for(int i=count-1;i>=0;i--)
						m_waitLists.addFirst(list.get(i));
					break;
			}
		}

		public void append(TransferItemNode node, TaskType type){
			switch (type) {
				case Failed:
					m_failedLists.add(node);
					break;
				case Transfer:
					m_transferLists.add(node);
					break;
				case Wait:
					m_waitLists.add(node);
					break;
			}
		}

		public void append(LinkedList<TransferItemNode> list, TaskType type){
			switch (type) {
				case Failed:
					m_failedLists.addAll(list);
					break;
				case Transfer:
					m_transferLists.addAll(list);
					break;
				case Wait:
					m_waitLists.addAll(list);
					break;
			}
		}
		public void append(LinkedList<TransferItemNode> list){
			append(list,Wait);
		}
		public void append(TransferTask t, TaskType type){
			append(new TransferItemNode(t),type);
		}
		public void append(TransferTask t){
			append(t,Wait);
		}

		/**
		 * Returns the task's position in the combined failed, transfer, wait order as it was
		 * before removal, or -1 when absent. Later lists are searched only when earlier ones have
		 * no match.
		 */
		public int remove(long uuid){
			int i=0;
			int index=-1;
			int count=m_failedLists.size();
			for(int j=0;j<count;j++){
				if(m_failedLists.get(j).task.uuid==uuid){
					index=i;
					m_failedLists.remove(j);
					break;
				}
				i++;
			}
			if(index==-1){
				count=m_transferLists.size();
				for(int j=0;j<count;j++){
					if(m_transferLists.get(j).task.uuid==uuid){
						index=i;
						m_transferLists.remove(j);
						break;
					}
					i++;
				}
			}
			if(index==-1){
				count=m_waitLists.size();
				for(int j=0;j<count;j++){
					if(m_waitLists.get(j).task.uuid==uuid){
						index=i;
						m_waitLists.remove(j);
						break;
					}
					i++;
				}
			}

			return index;
		}

		/**
		 * Same search as remove but leaves the lists unchanged; the result feeds child and row
		 * positions.
		 */
		public int indexOf(long uuid){
			int i=0;
			int index=-1;
			int count=m_failedLists.size();
			for(int j=0;j<count;j++){
				if(m_failedLists.get(j).task.uuid==uuid){
					index=i;
					break;
				}
				i++;
			}
			if(index==-1){
				count=m_transferLists.size();
				for(int j=0;j<count;j++){
					if(m_transferLists.get(j).task.uuid==uuid){
						index=i;
						break;
					}
					i++;
				}
			}
			if(index==-1){
				count=m_waitLists.size();
				for(int j=0;j<count;j++){
					if(m_waitLists.get(j).task.uuid==uuid){
						index=i;
						break;
					}
					i++;
				}
			}

			return index;
		}

		@Override
		public String toString() {
			StringBuffer buf=new StringBuffer();
			buf.append(getClass().getSimpleName());
			buf.append("{");
			buf.append("id:");
			buf.append(id);
			buf.append(",");
			buf.append("name:");
			buf.append(name);
			buf.append(",");
			buf.append("task:");
			buf.append(task.toString());
			buf.append("}");
			return buf.toString();
		}
	}

	/**
	 * An inner class, so click handling can reach the enclosing adapter's getSite, onExpand and
	 * onCollapse.
	 */
	public class TransferTaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private TextView name;
		private TextView status;
		private ImageView icon;
		private ImageView more;
		private TransferTask item;
		public static final int PARENT_ITEM=1;
		public static final int CHILD_ITEM=0;
		private OnItemClickListener listener;
		public TransferTaskViewHolder(View itemView, OnItemClickListener l) {
			super(itemView);
			listener=l;
			itemView.setOnClickListener(this);
			name=itemView.findViewById(R.id.name);
			status=itemView.findViewById(R.id.status_name);
			icon=itemView.findViewById(R.id.icon);
		}

		/**
		 * The listener reads the expansion state when clicked, not when bound, and toggles it: an
		 * expanded site collapses and shows the collapse icon.
		 */
		public void setItem(final long id, final String siteName){
			name.setText(siteName);
			icon.setOnClickListener((v)->{
				TransferItemNode node=getSite(id);
				if(node!=null){
					if(node.isExpanded()){
						icon.setImageResource(R.drawable.ic_collapse);
						onCollapse(id);
					}else{
						icon.setImageResource(R.drawable.ic_expand);
						onExpand(id);
					}
				}
			});

		}

		/**
		 * String.replace removes every occurrence of rootdir, not only a leading one.
		 */
		public void setItem(TransferTask t){
			item=t;
			if(rootdir!=null) {
				name.setText(t.local.replace(rootdir, ""));
			}else{
				name.setText(t.local);
			}
			// -1 failed, 0 transferring, otherwise waiting
			if(t.status==-1){
				if(t.msg!=null&&!t.msg.isEmpty())
					status.setText(t.msg);
				else
					status.setText(R.string.failed);
			}else if(t.status==0){
				status.setText(R.string.transferring);
			}else{
				status.setText(R.string.waiting);
			}
			// 0 upload, otherwise download
			if(t.direction==0){
				icon.setImageResource(R.drawable.ic_cloud_upload);
			}else{
				icon.setImageResource(R.drawable.ic_cloud_download);
			}

		}

		/**
		 * The holder registers itself only on itemView, so v is the row view, and OnMoreClick is
		 * chosen only when that view is an ImageView. Header rows never set item, so they report
		 * null.
		 */
		@Override
		public void onClick(View v) {
			if(listener!=null){
				if(v instanceof ImageView)
					listener.OnMoreClick(v,item);
				else
					listener.OnClick(item);
			}
		}
	}

	public interface OnItemClickListener{
		void OnClick(TransferTask task);
		void OnMoreClick(View v,TransferTask task);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter, which is
	 * the first getInstance call. Messages are handled one at a time in send order, and the
	 * directory ordering above depends on that.
	 */
	private Handler taskHander=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case MSG_TASK_ADD:
					onAddTasks(msg.arg1,msg.obj);break;
				case MSG_TASK_SUCCESS:
					onRemoveSuccess(msg.arg1,msg.arg2);break;
				case MSG_TASK_FAILED:
					onFailedTask(msg.arg1,msg.arg2);break;
				case MSG_TASK_UPDATE:
					onUpdateTask(msg.arg1,msg.arg2);break;
				case MSG_TASK_INSERT_FRONT:
					onInsertTasks(msg.arg1,msg.obj);break;
			}
		}
	};
}
