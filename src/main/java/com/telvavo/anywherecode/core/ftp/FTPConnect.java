/*
 * Drives one FTP session through Apache Commons Net. Connect opens the control connection and logs
 * in, and the synchronized commands then run one at a time on that single FTPClient. Raw commands
 * go through JniSendCommand, which feeds the last reply line into setResult, so after each one
 * result, code and msg describe that reply and callers compare code against FTPReply constants.
 * Directory changes keep cur_dir in step via Pwd, and listings become RemoteFileModel lists that
 * can be cached in dirlists. Uploads and downloads copy the data stream in 64 KiB chunks, post
 * progress through CommonServiceReceiver and stop early when Abort names their id.
 */
package com.telvavo.anywherecode.core.ftp;

import android.text.TextUtils;
import android.util.Log;

import com.telvavo.anywherecode.core.CommonServiceMsg;
import com.telvavo.anywherecode.core.CommonServiceReceiver;
import com.telvavo.anywherecode.core.model.RemoteFileModel;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;

public class FTPConnect{

    /**
     * Connection settings kept between reconnects; Connect replaces any null one with an empty
     * string before use.
     */
    private String ip ;
    private int port;
    private String username;
    private String password;
    public long ftp;
    public String default_dir;
    /**
     * Server's working directory, starting at "/" and updated from each non-empty PWD answer;
     * listings build entry paths from it.
     */
    public String cur_dir;
    /**
     * Last reply line handed to setResult, e.g. "213 4096"; null when no reply came back.
     */
    public String result;
    /**
     * Three-digit code parsed from result, or MSG_CMD_ERROR (0) when nothing could be parsed;
     * callers read it right after the command they sent.
     */
    public int code;
    /**
     * Result of the last Connect: 0, 28, 2 or a server reply code, as JniConnect returns them.
     */
    public int errorCode;
    /**
     * Text after the reply code, or the message of the last I/O exception.
     */
    public String msg;
    private boolean is_connect;
    /**
     * Listing kept by GetDirList when asked to cache; the host and username setters empty it.
     */
    public ArrayList<RemoteFileModel> dirlists;


    /**
     * Code value meaning no reply was parsed; transfer turns it into a return of 1.
     */
    public final static int MSG_CMD_ERROR = 0;


    public final static int MSG_CONNECT_CODE = 1;
    public final static int MSG_CHDIR_CODE = 2;
    public final static int MSG_PWD_CODE = 3;
    public final static int MSG_UPLOAD_CODE = 4;
    public final static int MSG_DOWNLOAD_CODE = 5;

    public final static int MSG_DOWNLOAD_EDIT_CODE = 6;
    public final static int MSG_DELETE_FILE = 7;
    public final static int MSG_RENAME_CODE = 8;
    public final static int MSG_CLOSE_CODE = 9;


    // The protocol runs on Apache Commons Net: one control connection per site, binary transfers
    // in passive mode. Waits are bounded so a dead server fails instead of hanging a worker.
    private static final int TIMEOUT = 10000;
    /**
     * The single control connection; null before Connect and after any release, which the Jni
     * methods check before using it.
     */
    private FTPClient client;
    /**
     * Id of the transfer to stop, or -1 for none; volatile because Abort writes it without taking
     * the lock the running transfer holds.
     */
    private volatile long abortId = -1;

    private int JniSetHost(String host){ return 0; }
    private int JniSetPort(int port){ return 0; }
    private int JniSetUsername(String username){ return 0; }
    private int JniSetPassword(String password){ return 0; }

    /**
     * Drops the connection and the client, so later operations find no client; a failing
     * disconnect is ignored because the client is discarded either way.
     */
    private int JniRelease(){
        if(client != null && client.isConnected()){
            try { client.disconnect(); } catch (IOException ignored) { }
        }
        client = null;
        return 0;
    }

    /**
     * 0 on success; 28 on a timeout and 2 when the connection can't be made (the codes
     * GetFTPFailedMsg reads); otherwise the server's reply code, e.g. 530 for a refused login.
     */
    private int JniConnect(String host,int port,String username,String password){
        // Releases any earlier session first, so a reconnect always starts from a fresh client.
        JniRelease();
        client = new FTPClient();
        // UTF-8 control encoding lets file names outside ASCII pass through commands and listings.
        client.setControlEncoding("UTF-8");
        client.setConnectTimeout(TIMEOUT);
        client.setDefaultTimeout(TIMEOUT);
        client.setDataTimeout(Duration.ofMillis(TIMEOUT));
        try {
            client.connect(host, port);
            // The greeting must be a 2xx reply before login is tried; login then sends USER and
            // PASS.
            boolean ok = FTPReply.isPositiveCompletion(client.getReplyCode()) && client.login(username, password);
            // Records the login reply, e.g. "230 Logged in", so code and msg reflect it even on
            // failure.
            setResult(lastReply());
            if(!ok){
                // Read before JniRelease drops the client; a refused login gives e.g. 530.
                int reply = client.getReplyCode();
                JniRelease();
                return reply;
            }
            // Passive mode has the client open each data connection, and binary type keeps file
            // bytes unchanged.
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            // Fills cur_dir with the server's starting directory.
            Pwd();
            return 0;
        } catch (SocketTimeoutException e) {
            SetErrorMsg(e.getMessage());
            JniRelease();
            return 28;
        } catch (IOException e) {
            SetErrorMsg(e.getMessage());
            JniRelease();
            return 2;
        }
    }

    private String lastReply(){
        // A multi-line reply ends on the line with the final code: "230-Welcome" then "230 Logged
        // in" yields "230 Logged in".
        String[] lines = client.getReplyStrings();
        return lines == null || lines.length == 0 ? null : lines[lines.length - 1];
    }

    /** -1 when not connected, 0 when the file went over, else the server's reply code. */
    private int JniUpload(long id,String from,String to){
        if(client == null) return -1;
        // A missing local file throws here and returns 1 before any command reaches the server.
        try (InputStream in = new FileInputStream(from)) {
            client.setFileType(FTP.BINARY_FILE_TYPE);
            // Null when the server refuses STOR; transfer then reports the refusal's code.
            OutputStream out = client.storeFileStream(to);
            // The local file's length becomes the total in each progress event.
            return transfer(id, in, out, new File(from).length(), true);
        } catch (IOException e) {
            SetErrorMsg(e.getMessage());
            return 1;
        }
    }

    /**
     * -1 when not connected, 0 when the file arrived, 1 on an I/O error, else the server's reply
     * code.
     */
    private int JniDownload(long id,String from,String to){
        if(client == null) return -1;
        try {
            client.setFileType(FTP.BINARY_FILE_TYPE);
            InputStream in = client.retrieveFileStream(from);
            // The local file is opened only once the server sends it: a refused RETR leaves it as it was.
            try (OutputStream out = in == null ? null : new FileOutputStream(to)) {
                // Total -1: the remote size is not asked for, so download progress carries an
                // unknown total.
                return transfer(id, in, out, -1, false);
            }
        } catch (IOException e) {
            SetErrorMsg(e.getMessage());
            return 1;
        }
    }

    /** Copies one data connection; the FTP side is the stream that may be null (refused). */
    private int transfer(long id, InputStream in, OutputStream out, long all, boolean upload) throws IOException {
        // The data-side stream is the remote one; closing it ends the data connection so the
        // server sends its final reply.
        Closeable remote = upload ? out : in;
        if(remote == null){
            setResult(lastReply());
            // A refused transfer returns the reply code, e.g. 550, or 1 when no reply code could
            // be parsed.
            return code == MSG_CMD_ERROR ? 1 : code;
        }
        byte[] buf = new byte[65536];
        long now = 0;
        int n;
        try {
            // Checked before each read, so Abort stops the copy within one 64 KiB chunk; read
            // returning -1 ends the loop at end of data.
            while(abortId != id && (n = in.read(buf)) > 0){
                out.write(buf, 0, n);
                now += n;
                // now is the running byte count, e.g. 65536 then 131072 after two full chunks.
                if(upload) OnUploadProgress(id, all, now);
                else OnDownloadProgress(id, all, now);
            }
        } finally {
            // Closed even when a read or write throws, so the data connection is not left open.
            remote.close();
        }
        // Reads the transfer's final reply, such as 226; an aborted run counts as failed even when
        // the server confirms it.
        boolean ok = client.completePendingCommand() && abortId != id;
        // An abort stops one run of the task, so a retry of it (same id) transfers.
        if(abortId == id) abortId = -1;
        setResult(lastReply());
        // On failure the final reply code is returned, or 1 when none was parsed.
        return ok ? 0 : (code == MSG_CMD_ERROR ? 1 : code);
    }

    /**
     * Sends the raw line and hands the reply to setResult: 0 once a reply came back, whatever its
     * code (callers judge code), -1 when not connected or the line can't be sent.
     */
    private int JniSendCommand(String command){
        if(client == null || !client.isConnected()){
            setResult(null);
            return -1;
        }
        try {
            client.sendCommand(command);
            setResult(lastReply());
            // A 221 reply means the server has closed the session, so the client is dropped at
            // once.
            if(code == FTPReply.SERVICE_CLOSING_CONTROL_CONNECTION) JniRelease();
            return 0;
        } catch (IOException e) {
            SetErrorMsg(e.getMessage());
            JniRelease();
            return -1;
        }
    }

    private String JniPwd(){
        if(client == null) return null;
        try {
            // Leaves code and result untouched, so after ChDir they still hold the CWD reply.
            return client.printWorkingDirectory();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Enters dirName (CWD, so later commands with bare names work there, and cur_dir follows)
     * and lists it, a ".." folder leading to the parent first, as callers expect of a listing.
     * An empty list when the folder can't be entered or read.
     */
    private ArrayList<RemoteFileModel> JniGetDirList(String dirName,boolean is_full_info){
        ArrayList<RemoteFileModel> list = new ArrayList<>();
        // ChDir returns 0 even when CWD is refused, so the CWD reply kept in code is checked as
        // well.
        if(ChDir(dirName) != 0 || !FTPReply.isPositiveCompletion(code)) return list;
        try {
            // Adds a slash only when missing, so "/pub" gives "/pub/name" and "/" gives "/name".
            String dir = cur_dir.endsWith("/") ? cur_dir : cur_dir + "/";
            RemoteFileModel up = new RemoteFileModel();
            up.name = "..";
            up.type = 1;
            up.permission = "";
            // The ".." entry points at the parent, e.g. "/pub/docs" gives "/pub"; at the root
            // getParent is null and "/" is used.
            String parent = new File(cur_dir).getParent();
            up.path = parent == null ? "/" : parent;
            list.add(up);
            for(FTPFile f : client.listFiles()){
                // Server-sent "." and ".." are skipped because the ".." entry built above already
                // stands for the parent.
                if(f == null || f.getName().equals(".") || f.getName().equals("..")) continue;
                RemoteFileModel m = new RemoteFileModel();
                m.name = f.getName();
                String raw = f.getRawListing();
                // First whitespace-separated token of the raw line, e.g. "drwxr-xr-x" from a
                // Unix-style listing.
                m.permission = raw == null ? "" : raw.split("\\s+")[0];
                // Seconds since the epoch, cut to int; 0 when the listing gave no time.
                m.datetime = f.getTimestamp() == null ? 0 : (int) (f.getTimestamp().getTimeInMillis() / 1000);
                // 1 for folders and 0 otherwise, the same scheme as the ".." entry's type 1.
                m.type = f.isDirectory() ? 1 : 0;
                m.size = f.getSize();
                m.path = dir + m.name;
                list.add(m);
            }
            setResult(lastReply());
        } catch (IOException e) {
            // A listing error leaves the returned list holding only the ".." entry.
            SetErrorMsg(e.getMessage());
        }
        return list;
    }

    private void JniAbort(long id){
        // Only sets the flag; the loop in transfer checks it between chunks.
        abortId = id;
    }

    /**
     * Only stores the settings; nothing touches the network until Connect.
     */
    public FTPConnect(String host,int port,String username,String password){
        this.ip = host;
        this.port = port;
        this.username = username;
        this.password = password;
        cur_dir = "/";
        is_connect = false;
        code = MSG_CMD_ERROR;
        errorCode = 0;
    }

    /**
     * A null host becomes empty, and a cached listing is cleared since it belonged to the old
     * server.
     */
    public void setHost(String host) {
        ip = host;
        if(host == null){
            ip = "";
        }
        if(dirlists != null){
            dirlists.clear();
        }
        JniSetHost(host);
    }

    public void setPort(int port) {
        this.port = port;
        JniSetPort(port);
    }

    public void setUsername(String username) {
        this.username = username;
        if(username == null){
            this.username = "";
        }
        if(dirlists != null){
            dirlists.clear();
        }
        JniSetUsername(this.username);
    }

    public void setPassword(String password) {
        this.password = password;
        if(password == null){
            this.password = "";
        }
        JniSetPassword(this.password);
    }

    public String toString(){
        return "FTPConnect{" +
                "ip:" + ip +
                ",port:" + port +
                ",username:" + username +
                ",password:" + password +
                ",cur_dir:" + dirlists +
                ",is_connect:" + (is_connect?"true":"false") +
                '}';
    }


    /**
     * Overrides cur_dir without sending CWD; the next Pwd or ChDir replaces it with the server's
     * answer.
     */
    public void SetCurDir(String dir){
        cur_dir = dir;
        Log.i("test","set cur dir:" + dir);
    }

    public void SetDefaultDir(String dir){
        default_dir = dir;
    }


    public int GetErrorCode(){
        return  errorCode;
    }

    public int GetCode(){
        return  code;
    }


    public String GetErrorMsg(){
        return  msg;
    }


    public void SetErrorMsg(String msg){
        this.msg = msg;
    }

    /**
     * Returns true only when JniConnect gave 0, leaving the reason for a failure in errorCode and
     * msg.
     */
    public synchronized boolean Connect(){
        if(password == null){
            password = "";
        }
        if(ip == null){
            ip = "";
        }
        if(username == null){
            username = "";
        }
        errorCode = JniConnect(ip,port,username,password);
        if (errorCode == 0)
            this.is_connect = true;
        else
            this.is_connect = false;
        return is_connect;

    }
    public boolean isConnect(){
        return is_connect;
    }

    /**
     * @param localPath 本地文件路径
     * @param remotePath 远程文件路径
     */
    public synchronized int Upload(long id, String localPath, String remotePath){
        return JniUpload(id,localPath,remotePath);
    }

    public synchronized int Download(long id,String remotePath,String localPath){
        return JniDownload(id,remotePath,localPath);
    }

    /**
     * An empty or failed PWD leaves cur_dir as it was; the raw answer, possibly null, is still
     * returned.
     */
    public synchronized String Pwd(){
        String pwd = JniPwd();
        Log.i("test", "pwd:"+ pwd);
        if(pwd != null)
        {
            if(!TextUtils.isEmpty(pwd))
                cur_dir = pwd;
        }
        return pwd;
    }

    /**
     * 0 when CWD got any reply and PWD then answered, 1 when PWD failed, -1 when CWD could not be
     * sent; code tells whether CWD itself succeeded.
     */
    public synchronized int ChDir(String dir){
        int ret = JniSendCommand("CWD " + dir);
        if(ret == 0){
            String now =  Pwd();
            if(now == null || now.isEmpty())
                return 1;
            else
                return 0;
        }
        return ret;
    }


    /**
     * Returns the size on a 213 reply, -1 for any other reply, e.g. 550 for a missing file, and -2
     * when the command could not be sent.
     */
    public synchronized long CheckFile(String remoteFile){
        //计算远程文件大小
        int ret = JniSendCommand("SIZE " + remoteFile);
        if(ret == 0){
            if(GetCode() == FTPReply.FILE_STATUS){
                // The reply "213 4096" splits to ["213", "4096"], and the last token gives 4096. A
                // last token that is not a number throws NumberFormatException.
                String [] sizes =  result.split(" ");
                if(sizes.length > 0)
                    return Long.parseLong(sizes[sizes.length - 1]);
                else
                    return 0;
            }else{
                return -1;
            }
        }else{
            return -2;
        }


    }


    //设置是否被动模式
    public synchronized int SetPassive(boolean pasv){
        if(pasv) {
            return JniSendCommand("PASV");
        }
        return 0;

    }

    /**
     * dir is entered with CWD before listing; cached only decides whether the result replaces
     * dirlists.
     */
    public synchronized  ArrayList<RemoteFileModel> GetDirList(String dir,boolean cached){
        ArrayList<RemoteFileModel> array = JniGetDirList(dir,cached);
        if(array != null && array.size() > 0 && array.get(0).name.equals(".")){
            array.remove(0);
        }
        if(cached){
            dirlists = array;
        }
        return array;
    }

    /**
     * Null before any cached listing; otherwise the same list object GetDirList returned.
     */
    public  ArrayList<RemoteFileModel> GetCacheDirList(){
        return dirlists;
    }

    /**
     * A 221 reply to QUIT makes JniSendCommand release the client; is_connect turns false even
     * when QUIT could not be sent.
     */
    public synchronized void Close(){
        JniSendCommand("QUIT");
        this.is_connect = false;
    }

    public boolean IsConnect(){
        return is_connect;
    }

    public String GetCurDir(){
        return cur_dir;
    }


    public synchronized boolean MkDir(String dirName){
        JniSendCommand("MKD " + dirName);
        // Success only on reply 257; any other reply, or none (code 0), gives false.
        return code == FTPReply.PATHNAME_CREATED;
    }


    public synchronized boolean DeleteFile(String remoteFile){
        JniSendCommand("DELE " + remoteFile);
        // Only reply 250 counts; e.g. 550 for a missing file gives false.
        return code == FTPReply.FILE_ACTION_OK;
    }

    public synchronized boolean DeleteDir(String remoteDir){
        JniSendCommand("RMD " + remoteDir);
        return code == FTPReply.FILE_ACTION_OK;
    }

    public synchronized boolean Rename(String oldName,String newName){
        JniSendCommand("RNFR " + oldName);
        // RNTO is sent only after RNFR answers 350, and the rename counts only when RNTO then
        // answers 250.
        if(code == FTPReply.FILE_ACTION_PENDING){
            if(JniSendCommand("RNTO " + newName) == 0 && code == FTPReply.FILE_ACTION_OK){
                return true;
            }
        }
        return false;
    }

    //字符模式
    public synchronized boolean SetAscii(){
        // Returns true whatever the server replies; code holds the actual reply.
        JniSendCommand("TYPE A");
        return true;
    }

    public synchronized boolean SetBinary(){
        JniSendCommand("TYPE I");
        return true;
    }

    /** Not synchronized: it only raises the flag that the running transfer reads, so it never waits for that transfer. */
    public void Abort(long id){
        JniAbort(id);
    }

    /**
     * Splits a reply such as "250 Directory changed" into code 250 and msg " Directory changed"
     * with its leading space; the first three characters must be digits or Integer.valueOf throws.
     */
    public void setResult(String result){
        this.result = result;
        if(this.result != null && this.result.length() >= 3){
            this.code = Integer.valueOf(this.result.substring(0,3));
            this.msg = this.result.substring(3);
        }else{
            // A null reply or one shorter than three characters resets code to MSG_CMD_ERROR.
            this.code = MSG_CMD_ERROR;
            if(this.msg != null)
                this.msg = "";
        }
    }

    /**
     * Posts a transfer-progress message with id, bytes done and total; download progress arrives
     * with total -1.
     */
    public void OnUploadProgress(long id,long all,long now){
        CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferProgress(id,now,all));
    }

    public  void OnDownloadProgress(long id,long all,long now){
        CommonServiceReceiver.getInstance().post(CommonServiceMsg.makeTransferProgress(id,now,all));
    }

    public static long uuid = 0;

}
