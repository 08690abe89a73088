/*
 * Builds the Bundle messages posted on the shared event bus from CommonServiceReceiver. Every
 * builder stores a Type value under the TYPE key, so a receiver reads TYPE first and then only the
 * keys that type adds. Progress and completion messages carry the task uuid, the user-info message
 * carries a field and a value, and the rest carry nothing else.
 */
package com.telvavo.anywherecode.core;

import android.os.Bundle;

//common service Message
public class CommonServiceMsg {

    /**
     * TASK_ constants report the transfer pool's state and USER_ constants report account events;
     * the value is stored with putSerializable, so readers fetch it with getSerializable and cast
     * it.
     */
    public enum Type
    {
        TASK_PROGRESS,
        TASK_COMPLETE,
        TASK_ADDED,
        TASK_WAIT,
        TASK_EMPTY,
        USER_LOGIN,
        USER_REGISTER,
        USER_LOGOUT,
        USER_LOGOFF,
        USER_UPDATE_INFO
    }

    /**
     * Bundle keys shared by builders and receivers; a key is present only when the message's type
     * adds it.
     */
    public final static String TYPE         = "type";
    public final static String TOTAL        = "total";
    public final static String NREADY       = "nready";
    public final static String RESULT       = "result";
    public final static String CODE         = "code";
    public final static String MSG          = "msg";
    public final static String UUID         = "uuid";
    public final static String FIELD        = "field";
    public final static String VALUE        = "value";


    public static Bundle makeTransferProgress(long uuid, long total, long nready)
    {
        Bundle msg = new Bundle();
        msg.putSerializable(TYPE, Type.TASK_PROGRESS);
        msg.putLong(UUID, uuid);
        msg.putLong(TOTAL, total);
        msg.putLong(NREADY, nready);
        return msg;
    }

    /**
     * The result code goes under CODE, not RESULT; the transfer pool passes its FTP return value
     * here, where 0 means the transfer succeeded.
     */
    public static Bundle makeTransferComplete(long uuid, int result, String msg){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.TASK_COMPLETE);
        b.putLong(UUID, uuid);
        b.putInt(CODE, result);
        b.putString(MSG, msg);
        return b;
    }

    // add task
    public static Bundle makeTransferAdded(){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.TASK_ADDED);
        return b;
    }

    // wait task
    public static Bundle makeTransferWait(){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.TASK_WAIT);
        return b;
    }

    // empty
    public static Bundle makeTransferEmpty(){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.TASK_EMPTY);
        return b;
    }

    // login
    public static Bundle makeLogin(){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.USER_LOGIN);
        return b;
    }

    // logout
    public static Bundle makeLogout(){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.USER_LOGOUT);
        return b;
    }

    // register
    public static Bundle makeRegister(){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.USER_REGISTER);
        return b;
    }

    // logoff
    public static Bundle makeLogoff(){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.USER_LOGOFF);
        return b;
    }

    // updateInfo
    public static Bundle makeUpdateInfo(String field, String value){
        Bundle b = new Bundle();
        b.putSerializable(TYPE, Type.USER_UPDATE_INFO);
        b.putString(FIELD, field);
        b.putString(VALUE, value);
        return b;
    }
}
