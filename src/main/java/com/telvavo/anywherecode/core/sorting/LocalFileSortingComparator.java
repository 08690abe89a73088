/*
 * Adapts a LocalFileSorting to java.util.Comparator so LocalFileModel lists can be passed to
 * standard library sort calls.
 */
package com.telvavo.anywherecode.core.sorting;

import com.telvavo.anywherecode.core.model.LocalFileModel;

import java.util.Comparator;

public class LocalFileSortingComparator implements Comparator<LocalFileModel> {
    private LocalFileSorting sorting;

    public LocalFileSortingComparator(LocalFileSorting sorting) {
        this.sorting = sorting;
    }

    /**
     * Resolves the column from the sorting's stored name on every call, so a name that matches no
     * constant makes all elements compare equal.
     */
    @Override
    public int compare(LocalFileModel o1, LocalFileModel o2) {
        return LocalFileSorting.SortingColumns.fromValue(sorting.getColumnName()).compare(o1, o2, sorting.getDirection());
    }

    public LocalFileSorting getSorting() {
        return sorting;
    }

    @Override
    public String toString() {
        return "LocalFileSortingComparator{" +
                "sorting=" + sorting.toString() +
                '}';
    }
}
