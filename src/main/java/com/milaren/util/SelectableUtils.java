/*
 * Turns a list of Selectable items into the list of their IDs, in the same order, with duplicates
 * kept.
 */
package com.milaren.util;

import java.util.ArrayList;
import java.util.List;

public final class SelectableUtils {

    public static final List<String> toStringList(List<? extends Selectable> source) {
        List<String> result = new ArrayList<String>(source.size());
        for (Selectable item : source) {
            result.add(item.getID());
        }

        return result;
    }

}
