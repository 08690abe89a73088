/*
 * Reads and writes rows of the SQLite projects table, turning them into ProjectModel objects and
 * taking JBProject beans in for saving. Every method gets the database from ConnectionManager with
 * the stored Context. All reads go through cursorToModel, which pulls each field by column name
 * using a ColumnIndexCache made per query. Projects are matched either by the _id rowid or by the
 * hash column: save and sync reuse an existing row with the same hash, while insertItem always
 * makes a new hash. Deleting a project also removes its history files, and sync stores each
 * project's sites through FTPStorage under the project's row id.
 */
package com.telvavo.anywherecode.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telvavo.anywherecode.beans.project.JBProject;
import com.telvavo.anywherecode.beans.project.JBSite;
import com.telvavo.anywherecode.core.model.ProjectModel;

import java.util.ArrayList;
import java.util.UUID;

public class ProjectStorage {
  
    private static final String TAG = "ProjectStorage";
  
	/**
	 * Columns requested by every row query; cursorToModel looks fields up by name, so the order
	 * here does not matter, but every name it reads must be listed.
	 */
	private String[] allColumns = { "_id", "name", "path", "hash",
            "git_http_url", "git_url", "git_username", "git_password",
            "git_keys", "git_status", "git_email", "datetime"};
  
    /**
     * Used only to open the database and to build the HistoryStorage and FTPStorage helpers.
     */
    private Context context;

    public ProjectStorage(Context context) {
        this.context = context;
    }

	
	/**
	 * 根据项目ID获取项目实体
	 * @param id
	 * @return
	 */
	public final ProjectModel getItem(int id) {
		SQLiteDatabase db = ConnectionManager.getDatabase(context);
		// Only the first matching row is mapped; with no match item stays null, so callers must
		// check for null.
		Cursor cursor = db.query("projects", allColumns, "_id=?", new String[] { String.valueOf(id) }, null, null, null);
		ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
		ProjectModel item = null;
		if (cursor.moveToNext()) {
		    item = cursorToModel(cursor, cache);
		}
		cursor.close();
		cache.clear();
		return item;
	}
	
	/** 
	 * 根据Hash获取项目实体
	 * @param hash
	 * @return
	 */
	public final ProjectModel getItem(String hash) {
		SQLiteDatabase db = ConnectionManager.getDatabase(context);
		// If several rows share the hash, only the first row the query yields is returned, and no
		// order is set; null comes back when nothing matches.
		Cursor cursor = db.query("projects", allColumns, "hash=?", new String[] { hash }, null, null, null);
		ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
		ProjectModel item = null;
		if (cursor.moveToNext()) {
		    item = cursorToModel(cursor, cache);
		}
		cursor.close();
		cache.clear();
		return item;
	}
	
	/**
	 * 统计项目总数
	 * @return
	 */
	public final int rowCount() {
		SQLiteDatabase db = ConnectionManager.getDatabase(context);
		// COUNT(*) yields exactly one row, so the loop returns on its first pass;
		// try-with-resources closes the cursor even on that early return, and the trailing 0 is
		// only reached if no row comes back.
		try (Cursor cursor = db.query("projects", new String[] { "COUNT(*) AS [total]" }, null, null, null, null, null)) {
			while (cursor.moveToNext()) {
				return cursor.getInt(0);
			}
		}
		return 0;
	}
	
	/**
	 * 根据项目ID删除项目
	 * 
	 * @param id
	 * @return
	 */
	public final int deleteItem(int id) {
		SQLiteDatabase db = ConnectionManager.getDatabase(context);
		// The result is the number of rows deleted, 0 when the id is unknown.
		int total = db.delete("projects", "_id=?", new String[] { String.valueOf(id) });
		// History files are removed for this id whether or not a row was deleted.
		new HistoryStorage(context).deleteProjectFiles(id);
		return total;
	}
	
	/**
	 * 保存项目，已存在相同Hash的项目时返回其ID
	 * @param project
	 * @return int
	 */
	public final int save(JBProject project){
	    // Deduplication is by hash: if a row already has this hash, its id is returned and none of
	    // its columns are updated from the bean.
	    ProjectModel item = getItem(project.getHash());
	    if(item == null){
	        ContentValues cv = new ContentValues();
	        cv.put("name", project.getTitle());
	        cv.put("path", project.getPath());
	        cv.put("hash", project.getHash());
	        cv.put("git_http_url", project.getGit_http_url());
	        cv.put("git_url", project.getGit_url());
	        cv.put("git_username", project.getGit_username());
	        cv.put("git_password", project.getGit_password());
	        cv.put("git_keys", project.getGit_keys());
	        cv.put("git_email", project.getGit_email());
	        cv.put("git_status", project.getGit_status());
	        // The bean's input time is stored in the datetime column.
	        cv.put("datetime", project.getInputtime());
	        long insertId = ConnectionManager.getDatabase(context).insert("projects", null, cv);
	        // SQLiteDatabase.insert returns -1 on failure, which is reported as 0, so 0 means
	        // nothing was saved.
	        if (insertId < 0) {
	            return 0;
	        } else {
	            // LAST_INSERT_ROWID() gives the rowid of the latest insert on the connection it
	            // runs on, and getInt narrows it to int; if the query yields no row the method
	            // falls through to 0.
	            try (Cursor cursor = ConnectionManager.getDatabase(context).rawQuery("select LAST_INSERT_ROWID() ", null)) {
	                if (cursor.moveToFirst()) {
	                    return cursor.getInt(0);
	                }
	            }
	            return 0;
	        }
	    }else{
	        return item.id;
	    }
	    
	}
	
	/**
	 * 更新数据
	 * 
	 * @param model
	 * @return
	 */
	public final int updateItem(ProjectModel model) {
		// Every column except hash and _id is written, so a project's hash never changes after
		// insert; the result is the number of rows changed, 0 when model.id matches no row.
		ContentValues cv = new ContentValues();
		cv.put("name", model.name);
		cv.put("path", model.path);
		cv.put("git_http_url", model.git_http_url);
		cv.put("git_url", model.git_url);
		cv.put("git_username", model.git_username);
		cv.put("git_password", model.git_password);
		cv.put("git_keys", model.git_keys);
		cv.put("git_email", model.git_email);
		cv.put("git_status", model.git_status);
		cv.put("datetime", model.datetime);
		SQLiteDatabase db = ConnectionManager.getDatabase(context);
		int total = db.update("projects", cv, "_id=?", new String[]{ String.valueOf(model.id) });
		return total;
	}

	/**
	 * 插入项目数据
	 * 
	 * @param model
	 * @return
	 */
	public final int insertItem(ProjectModel model) {
		ContentValues cv = new ContentValues();
		// A fresh random UUID becomes the hash, so model.hash is ignored and this insert never
		// matches an existing row the way save does.
		cv.put("hash", UUID.randomUUID().toString());
        cv.put("name", model.name);
        cv.put("path", model.path);
        cv.put("git_http_url", model.git_http_url);
        cv.put("git_url", model.git_url);
        cv.put("git_username", model.git_username);
        cv.put("git_password", model.git_password);
        cv.put("git_keys", model.git_keys);
        cv.put("git_email", model.git_email);
        cv.put("git_status", model.git_status);
        cv.put("datetime", model.datetime);
		long insertId = ConnectionManager.getDatabase(context).insert(
		        "projects", null, cv);
		// Same result rule as save: 0 on failure, otherwise the new rowid.
		if (insertId < 0) {
			return 0;
		} else {
			try (Cursor cursor = ConnectionManager.getDatabase(context).rawQuery("select LAST_INSERT_ROWID() ", null)) {
				if (cursor.moveToFirst()) {
					return cursor.getInt(0);
				}
			}
			return 0;
		}
	}

	/**
	 * 获取所有项目
	 * 
	 * @return
	 */
	public final ArrayList<ProjectModel> getAll() {
		ArrayList<ProjectModel> list = new ArrayList<ProjectModel>();
		Cursor cursor = ConnectionManager.getDatabase(context).query(
		        "projects", allColumns, null, null,
		        null, null, "_id DESC");
		// One cache object serves every row of this cursor and is cleared once the cursor is
		// closed.
		ConnectionManager.ColumnIndexCache cache = new ConnectionManager.ColumnIndexCache();
		while (cursor.moveToNext()) {
			list.add(cursorToModel(cursor, cache));
		}
		cursor.close();
		cache.clear();
		return list;
	}
	
	/**
	 * 数据同步
	 * 
	 * @param list
	 */
	public void sync(ArrayList<JBProject> list) { 
		// One FTPStorage instance saves the sites of every project in the list.
		FTPStorage ftpStorage = new FTPStorage(context);
		for (JBProject project : list) {
			// save returns the existing id for a known hash, so sites of projects already stored
			// are saved again under that id; an id of 0 means the insert failed, and that
			// project's sites are skipped.
			int id = save(project);
			//保存服务器信息
            if(id > 0){
            	ArrayList<JBSite> sites = project.getSites();
            	if(sites != null){
            		for (JBSite site : sites) {
                		// Each site is tied to the project row before it is saved; a null site
                		// list is skipped.
                		site.setProject_id(id);
                		ftpStorage.save(site);
					}
            	}
            }
		}
	}
	
	/**
	 * 将当前游标行转换为项目实体
     * @param cursor
     * @param cache
     * @return
     */
    private ProjectModel cursorToModel(Cursor cursor, ConnectionManager.ColumnIndexCache cache) {
        // git_status and datetime are read as integers, and every other field except _id as a
        // string.
        ProjectModel model = new ProjectModel();
        model.id = cursor.getInt(cache.getColumnIndex(cursor, "_id"));
        model.name = cursor.getString(cache.getColumnIndex(cursor, "name"));
        model.path = cursor.getString(cache.getColumnIndex(cursor, "path"));
        model.hash = cursor.getString(cache.getColumnIndex(cursor, "hash"));
        model.git_http_url = cursor.getString(cache.getColumnIndex(cursor, "git_http_url"));
        model.git_url = cursor.getString(cache.getColumnIndex(cursor, "git_url"));
        model.git_username = cursor.getString(cache.getColumnIndex(cursor, "git_username"));
        model.git_password = cursor.getString(cache.getColumnIndex(cursor, "git_password"));
        model.git_keys = cursor.getString(cache.getColumnIndex(cursor, "git_keys"));
        model.git_email = cursor.getString(cache.getColumnIndex(cursor, "git_email"));
        model.git_status = cursor.getInt(cache.getColumnIndex(cursor, "git_status"));
        model.datetime = cursor.getInt(cache.getColumnIndex(cursor, "datetime"));
        return model;
    }
}
