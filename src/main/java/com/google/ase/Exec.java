/*
 * Declares native process and terminal calls backed by the "anywherecode" library, which the
 * static block loads when the class is first used; the three-argument overload passes a null
 * process-id array.
 */
package com.google.ase;

import java.io.FileDescriptor;

public class Exec {
    static {
        System.loadLibrary("anywherecode");
    }
    public static FileDescriptor createSubprocess(String cmd, String arg0, String arg1) {
        return createSubprocess(cmd, arg0, arg1, null);
    }

    static public native FileDescriptor createSubprocess(String cmd, String arg0, String arg1, int[] processId);
    public static native void setPtyWindowSize(FileDescriptor fd, int row, int col, int xpixel, int ypixel);
    public static native int waitFor(int processId);
}
