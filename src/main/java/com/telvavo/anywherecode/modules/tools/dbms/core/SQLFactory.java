/*
 * Maps a driver name to an SQLInterface implementation: only "mysql" yields a MysqlFactory, any
 * other name yields null, and a null name throws NullPointerException.
 */
package com.telvavo.anywherecode.modules.tools.dbms.core;

import com.telvavo.anywherecode.modules.tools.dbms.core.drivers.mysql.MysqlFactory;

public class SQLFactory {
    public static final String TAG_MYSQL = "mysql";

    public static SQLInterface get(String driver) {
        SQLInterface sqlFactory = null;
        if (driver.equals(TAG_MYSQL)) {
            sqlFactory = new MysqlFactory();
        }
        return sqlFactory;
    }
}
