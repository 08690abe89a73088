package com.telvavo.anywherecode.filemanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the file list adapters.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
