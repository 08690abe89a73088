/*
 * Plain record for one queued FTP transfer, file or directory, read and updated by
 * TransferTaskPool and its worker thread.
 */
package com.telvavo.anywherecode.core;

//transfer transfer task
public class TransferTask {
    /**
     * Shared counter for default uuids: the first task built gets 0, and the pool's worker
     * overwrites uuid on the tasks it creates.
     */
    public static long seq;
    //任务执行状态:0:doing; 1.wait; -1:failed;
    public int status = 1;
    public int siteid;
    //uuid唯一标识
    public long uuid;
    //目录本地地址
    public String local;
    //远程地址
    public String remote;
    //1:目录
    public int type;
    //方向: 默认上传。0上传。1下载
    public int direction;
    //失败错误信息
    public String msg;

    public TransferTask(){
        this.uuid = seq ++;
    }

    @Override
    public String toString(){
        return this.getClass().getSimpleName() + "{"+
                "siteid:"+siteid + ";" +
                "uuid:"+uuid + ";" +
                "local:"+local + ";" +
                "remote:"+ remote + ";" +
                "type:"+type + ";" +
                "direction:"+ direction + ";" +
                "status:"+ status + ";" +
                "msg:"+msg +
                "}";
    }
}
