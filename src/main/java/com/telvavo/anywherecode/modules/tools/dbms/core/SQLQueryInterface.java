/*
 * Forward-only row cursor: next advances, fetch reads the current row as a column-to-value map,
 * and fetchAll drains the remaining rows.
 */
package com.telvavo.anywherecode.modules.tools.dbms.core;

import java.util.ArrayList;
import java.util.Map;

public interface SQLQueryInterface {
    boolean next() throws Exception;
    Map<String, Object> fetch() throws Exception;
    ArrayList<Map<String, Object>> fetchAll() throws Exception;
}
