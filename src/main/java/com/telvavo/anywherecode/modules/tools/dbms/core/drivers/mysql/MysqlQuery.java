/*
 * Wraps a JDBC ResultSet as a forward-only cursor whose rows come out as maps from column name to
 * string value. The column count is read once at construction and reused by every fetch. When
 * next() runs past the last row it closes the owning statement, so a drained cursor keeps
 * answering false.
 */
package com.telvavo.anywherecode.modules.tools.dbms.core.drivers.mysql;

import android.util.Log;

import com.telvavo.anywherecode.modules.tools.dbms.core.SQLQueryInterface;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MysqlQuery implements SQLQueryInterface {
    private ResultSet mResultSet;
    private int mFieldCount;

    public MysqlQuery(ResultSet rs) {
        this.mResultSet = rs;
        try{
            this.mFieldCount = mResultSet.getMetaData().getColumnCount();
        }catch (Exception e){
            // With zero columns, fetch() returns an empty map for every row instead of failing.
            this.mFieldCount = 0;
            e.printStackTrace();
        }
        Log.i("test", "mFieldCount:" + this.mFieldCount);
    }

    @Override
    public boolean next() throws Exception {
        // Once the statement has been closed, later calls report no rows instead of throwing from
        // the closed result set.
        if(this.mResultSet.isClosed()) return false;
        boolean more = this.mResultSet.next();
        // Past the last row the statement is closed, and the result set with it.
        if(!more) this.mResultSet.getStatement().close();
        return more;
    }

    @Override
    public Map<String, Object> fetch() throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        for(int i=1; i<=mFieldCount; i++)
        {
            // Every value is read as a string whatever its column type, and columns sharing a
            // name, as in a join, collapse into one key with the later column's value winning.
            map.put(this.mResultSet.getMetaData().getColumnName(i),this.mResultSet.getString(i));
        }
        return map;
    }

    @Override
    public ArrayList<Map<String, Object>> fetchAll() throws Exception {
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // Only rows not yet consumed by earlier next() calls are collected.
        while(next()){
            Map<String, Object> item = fetch();
            if(item!=null){
                list.add(item);
            }
        }
        return list;
    }
}
