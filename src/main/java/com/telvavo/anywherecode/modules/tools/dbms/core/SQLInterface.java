/*
 * Connection contract: the setters supply connection settings, connect opens the link and reports
 * success, and exec runs SQL, returning a row cursor.
 */
package com.telvavo.anywherecode.modules.tools.dbms.core;

public interface SQLInterface {
    void setUsername(String username);
    void setPassword(String password);
    void setCharset(String charset);
    void setUri(String uri);
    SQLQueryInterface exec(String sql);
    boolean connect();
}
