/*
 * Orders table rows by several columns, with the first listed column as the primary key. The list
 * is reversed once, then a copy of the rows is sorted once per column from last to first. Because
 * Collections.sort is stable, rows tied on an earlier key keep the order set by the later keys.
 */
package com.milaren.exporter.dte.table;

import com.milaren.exporter.dte.ItemTableEntry;
import com.milaren.exporter.dte.ItemTableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ItemTableRowSorter {
    
    private final List<String> sortOrder;

    public ItemTableRowSorter(List<String> sortOrder) {
        this.sortOrder = initSortOrder(sortOrder);
    }
    
    /**
     * Example: [a, b] becomes [b, a], so rows are sorted by b and then by a, leaving a as the
     * primary key.
     */
    private List<String> initSortOrder(List<String> forward) {
        List<String> reverse = new ArrayList<>(forward);
        Collections.reverse(reverse);
        return reverse;
    }

    public List<ItemTableRow> sort(List<ItemTableRow> rows) {
        
        // The caller's list is copied and left unchanged.
        List<ItemTableRow> sorted = new ArrayList<>(rows);
        
        for (String columnId: sortOrder) {
            Comparator<ItemTableRow> c = comparatorFor(columnId);
            Collections.sort(sorted, c);
        }
        return sorted;
    }

    private Comparator<ItemTableRow> comparatorFor(final String columnId) {
        
        Comparator<ItemTableRow> c = new Comparator<ItemTableRow>(){            
            @Override
            public int compare(ItemTableRow o1, ItemTableRow o2) {
                
                ItemTableEntry v1 = o1.getValue(columnId);
                ItemTableEntry v2 = o2.getValue(columnId);
                
                return v1.compareTo(v2);
            }
        };
        
        return c;
    }

}
