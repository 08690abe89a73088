/*
 * Wraps a RemoteFileSorting as a Comparator of RemoteFileModel for standard sort calls.
 */
package com.telvavo.anywherecode.core.sorting;

import com.telvavo.anywherecode.core.model.RemoteFileModel;

import java.util.Comparator;

public class RemoteFileSortingComparator implements Comparator<RemoteFileModel> {
    private RemoteFileSorting sorting;

    public RemoteFileSortingComparator(RemoteFileSorting sorting) {
        this.sorting = sorting;
    }

    /**
     * The column is looked up by name on each comparison; an unknown name falls back to none,
     * which treats every pair as equal.
     */
    @Override
    public int compare(RemoteFileModel o1, RemoteFileModel o2) {
        return RemoteFileSorting.SortingColumns.fromValue(sorting.getColumnName()).compare(o1, o2, sorting.getDirection());
    }

    public RemoteFileSorting getSorting() {
        return sorting;
    }
}
