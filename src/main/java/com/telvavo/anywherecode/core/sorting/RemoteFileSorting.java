/*
 * Defines how RemoteFileModel lists are ordered: each enum constant compares two entries by one
 * column in a given Direction. The sorting object stores the column by its enum name, which
 * RemoteFileSortingComparator turns back into a constant with fromValue. All columns but none
 * first split entries of different type with typeCompare and only then compare their own field.
 */
package com.telvavo.anywherecode.core.sorting;

import com.telvavo.anywherecode.core.model.RemoteFileModel;

public class RemoteFileSorting extends BaseSorting {
    public RemoteFileSorting(SortingColumns column, Direction direction) {
        super(column.name(), direction);
    }

    public RemoteFileSorting() {
        this(SortingColumns.name, Direction.DESC);
    }

    /**
     * Type order runs opposite to the requested direction: under ASC, type 1 sorts before type 0
     * because 0 - 1 = -1, while DESC puts lower types first.
     */
    public static int typeCompare(RemoteFileModel o1, RemoteFileModel o2, Direction direction) {
        if (direction == Direction.ASC)
            return o2.type - o1.type;
        else
            return o1.type - o2.type;
    }

    public enum SortingColumns implements SortingColumnsInterface<RemoteFileModel> {
        /**
         * Returns 0 for every pair and is the fallback for unknown names, so sorting with it
         * changes nothing under a stable sort.
         */
        none {
            @Override
            public int compare(RemoteFileModel o1, RemoteFileModel o2, Direction direction) {
                return 0;
            }
        },
        name {
            @Override
            public int compare(RemoteFileModel o1, RemoteFileModel o2, Direction direction) {
                if (o1.type != o2.type) return typeCompare(o1, o2, direction);
                if (direction == Direction.ASC)
                    return o1.name.compareTo(o2.name);
                else
                    return o2.name.compareTo(o1.name);
            }
        },
        size {
            @Override
            public int compare(RemoteFileModel o1, RemoteFileModel o2, Direction direction) {
                if (o1.type != o2.type) return typeCompare(o1, o2, direction);
                // Entries of the same type 1 fall back to name order in the same direction, so
                // their size is ignored.
                if (o1.type == 1) return name.compare(o1, o2, direction);
                if (direction == Direction.ASC)
                    return Long.compare(o1.size, o2.size);
                else
                    return Long.compare(o2.size, o1.size);
            }
        },
        datetime {
            @Override
            public int compare(RemoteFileModel o1, RemoteFileModel o2, Direction direction) {
                if (o1.type != o2.type) return typeCompare(o1, o2, direction);
                if (direction == Direction.ASC)
                    return Integer.compare(o1.datetime, o2.datetime);
                else
                    return Integer.compare(o2.datetime, o1.datetime);
            }
        };

        public static String[] valuesToStringArray() {
            SortingColumns[] values = SortingColumns.class.getEnumConstants();
            String[] result = new String[values.length];

            for (int i = 0; i < values.length; i++) {
                result[i] = values[i].toString();
            }

            return result;
        }

        /**
         * Compares each constant's name ignoring case, so "DateTime" finds datetime; null or
         * unknown text returns none.
         */
        public static SortingColumns fromValue(String value) {
            for (SortingColumns v : SortingColumns.class.getEnumConstants()) {
                if (v.toString().equalsIgnoreCase(value)) return v;
            }
            return none;
        }
    }
}
