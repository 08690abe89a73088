/*
 * Pairs a column name with an ascending or descending Direction; toString joins them with a space,
 * e.g. "name ASC".
 */
package com.telvavo.anywherecode.core.sorting;

/**
 * A sort column, kept by name, and a direction.
 */
public class BaseSorting {
    public enum Direction { ASC, DESC }

    /**
     * Implementations compare two items for one column and receive the direction as an argument,
     * so reversing the order for DESC is up to them.
     */
    public interface SortingColumnsInterface<T> {
        int compare(T o1, T o2, Direction direction);
    }

    private final String columnName;
    private final Direction direction;

    public BaseSorting(String columnName, Direction direction) {
        this.columnName = columnName;
        this.direction = direction;
    }

    public String getColumnName() {
        return columnName;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        return columnName + " " + direction;
    }
}
