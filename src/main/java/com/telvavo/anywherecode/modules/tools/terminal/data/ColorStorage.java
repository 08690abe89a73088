/*
 * Storage contract for terminal colours: per-scheme default foreground and background, per-index
 * global colours, and read-back of a scheme's colour arrays.
 */
package com.telvavo.anywherecode.modules.tools.terminal.data;

public interface ColorStorage {
    public void setDefaultColorsForScheme(int schemeIndex, int fg, int bg);

    public void setGlobalColor(int colorIndex, int color);

    public int[] getDefaultColorsForScheme(int schemeIndex);

    public int[] getColorsForScheme(int schemeIndex);
}
