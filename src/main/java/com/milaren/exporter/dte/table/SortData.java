/*
 * Holds the ordered list of column ids by which table rows are sorted, read from a tag whose
 * subtags each give an order number and a column. The Builder collects the subtags into a TreeMap
 * keyed by order, so the list comes out in ascending numeric order whatever order the subtags
 * appear in. NULL stands for no sorting and has an empty list.
 */
package com.milaren.exporter.dte.table;

import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortData {

    private static final Logger logger = LoggerFactory
            .getLogger("com.milaren.exporter.dte.SortData");

    /**
     * Shared instance with the immutable empty list.
     */
    public final static SortData NULL = new SortData();

    final List<String> sortOrder;

    public SortData(Builder b) {
        sortOrder = b.sortOrder;
    }

    private SortData() {
        sortOrder = Collections.emptyList();
    }

    public static class Builder implements com.milaren.util.Builder<SortData> {

        private List<String> sortOrder = Collections.emptyList();

        public Builder(Tag tag) {
            TreeMap<Integer, String> sortMap = new TreeMap<Integer, String>();
            // Subtags with equal order values overwrite each other, so the later one wins; orders
            // 2, 1, 2 with columns a, b, c give [b, c].
            for (final Tag subTag : tag) {
                final String orderStr = subTag.getParameter("order", true);
                try {
                    Integer order = new Integer(orderStr);
                    final String column = subTag.getParameter("column", true);
                    sortMap.put(order, column);
                } catch (NumberFormatException e) {
                    logger.error(DebugController.MODEL,
                            "The order value: {} is not a valid integer. Skipping node.", orderStr);
                }
            }
            sortOrder = new ArrayList<String>(sortMap.size());
            for (Map.Entry<Integer, String> entry : sortMap.entrySet()) {
                sortOrder.add(entry.getValue());
            }
        }

        @Override
        public SortData build() {
            return new SortData(this);
        }
    }

}
