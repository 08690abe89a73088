package com.telvavo.anywherecode.filemanager;

import java.io.Serializable;

/**
 * What FileManageActivity opens with: the folder to start in, its title, the file extensions to show
 * (null for all) and the mode (1 chooses a folder).
 */
public class FileManagerConfig implements Serializable {
    public final String startPath;
    public final String title;
    public final String[] extensions;
    public final int mode;

    public FileManagerConfig(String startPath, String title, String[] extensions, int mode) {
        this.startPath = startPath;
        this.title = title;
        this.extensions = extensions;
        this.mode = mode;
    }
}
