/*
 * Splits a slash-separated path into directory, base name and extension, and lets callers change
 * each part before rebuilding the path. For example, "a/b/c.txt" gives dir "a/b", name "c" and
 * extension "txt".
 */
package com.telvavo.anywherecode.tools;

public class FileInfo {
    private String m_filepath;
    private String m_dirpath;
    private String m_filename;
    private String m_ext;
    private String m_name;
    public FileInfo(String path){
        m_filepath = path;
        // For an empty path, every part except the full path is left unset.
        if(path.length()>0){
            int slash = m_filepath.lastIndexOf("/");
            if(slash == -1){
                // With no slash, the directory is empty, so path() later rebuilds "c.txt" as
                // "/c.txt".
                m_dirpath = new String();
                m_filename = m_filepath;
            } else {
                m_dirpath = m_filepath.substring(0, slash);
                m_filename = m_filepath.substring(slash+1);
            }
            // Only the last dot splits the name, so "x.tar.gz" gives name "x.tar" and extension
            // "gz".
            int dot = m_filename.lastIndexOf(".");
            if(dot > -1){
                m_name = m_filename.substring(0, dot);
                m_ext = m_filename.substring(dot+1);
            } else {
                m_name = m_filename;
                m_ext = "";
            }
        }
    }
    public String name(){
        return m_name;
    }
    public String filename(){
        return m_name + "." + m_ext;
    }
    public String path(){
        String path = m_dirpath+"/"+m_name;
        // A dot is added only when there is an extension, so "a/readme" rebuilds without a
        // trailing dot.
        if(m_ext.length() > 0)
            path = path + "." + m_ext;
        return path;
    }
    public String dir(){
        return m_dirpath;
    }
    public String extension(){
        return m_ext;
    }
    public void setName(String name){
        m_name = name;
    }
    public void setFilename(String name){
        int dot = name.lastIndexOf(".");
        if(dot > -1){
            m_name = name.substring(0, dot);
            m_ext = name.substring(dot+1);
        } else {
            m_name = name;
            m_ext = "";
        }
    }
    public void setExtension(String ext){
        m_ext = ext;
    }
    public void setDir(String dir){
        m_dirpath = dir;
    }
}
