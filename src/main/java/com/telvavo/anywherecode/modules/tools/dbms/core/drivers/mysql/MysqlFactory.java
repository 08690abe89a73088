/*
 * Implements SQLInterface for MySQL over JDBC. The setters only store values; connect() builds a
 * "jdbc:" URL from the stored URI, opens one shared Connection through DriverManager, then runs
 * SHOW DATABASES and logs each row. exec() prepares and runs a statement on that connection and
 * wraps the result in a MysqlQuery, which closes the statement once its rows run out. Until
 * connect() has succeeded, exec() returns null.
 */
package com.telvavo.anywherecode.modules.tools.dbms.core.drivers.mysql;

import android.util.Log;

import com.telvavo.anywherecode.modules.tools.dbms.core.SQLInterface;
import com.telvavo.anywherecode.modules.tools.dbms.core.SQLQueryInterface;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MysqlFactory implements SQLInterface {
    private String mUsername;
    private String mPassword;
    private String mCharset;
    private String mUri;
    private Connection mConn;

    public MysqlFactory() {
        try{
            // Loading the driver class registers it with DriverManager; a failure here is only
            // printed, so it surfaces later as connect() returning false.
            Class.forName("com.mysql.jdbc.Driver");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUsername(String username) {
        this.mUsername = username;
    }

    @Override
    public void setPassword(String password) {
        this.mPassword = password;
    }

    @Override
    public void setCharset(String charset) {
        this.mCharset = charset;
    }

    @Override
    public void setUri(String uri) {
        this.mUri = uri;
    }

    @Override
    public SQLQueryInterface exec(String sql) {
        // mConn is set only by a successful connect(), so exec before that, or after a failed
        // connect, yields null.
        if(this.mConn == null)return null;
        SQLQueryInterface sqlQueryInterface;
        PreparedStatement ps = null;
        // Any driver or SQL error also returns null, so callers cannot tell it apart from a
        // missing connection. The statement of a failed query is closed here; MysqlQuery closes
        // the others once their last row is passed.
        try {
            ps = this.mConn.prepareStatement(sql);
            ResultSet rs = ps.executeQuery();
            sqlQueryInterface = new MysqlQuery(rs);

        }catch (Exception e){
            e.printStackTrace();
            try {
                if(ps != null) ps.close();
            }catch (Exception closeError){
                closeError.printStackTrace();
            }
            return null;
        }
        return sqlQueryInterface;
    }

    @Override
    public boolean connect() {
        try {
            String url = "jdbc:" + this.mUri;
            Log.i("test", "uri:" + this.mUri + ";username:" + this.mUsername);
            this.mConn = DriverManager.getConnection(url, this.mUsername, this.mPassword);
            // The probe's outcome does not change the result: a null cursor still returns true,
            // while an exception from next() or fetch() sends control to the catch and returns
            // false. Draining the loop also lets MysqlQuery close the probe's statement.
            SQLQueryInterface sqlQueryInterface = exec("SHOW DATABASES");
            if(sqlQueryInterface != null) {
                while (sqlQueryInterface.next()) {

                    Log.i("test", "data:" + sqlQueryInterface.fetch());
                }
            }
            return true;

        }catch (Exception e){
            Log.i("test", "message:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    public static class MysqlRunable implements Runnable{
        @Override
        public void run() {

        }
    }
}
