/*
 * Collects Ico objects in insertion order under one header and exposes them by index and by
 * iteration.
 */
package com.milaren.utils.ico.ico;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Icos implements Iterable<Ico> {

    private final IcosFields fields;
    private final List<Ico> list;


    public Icos(final IcosFields fields) {
        this.fields = fields;
        // The header's idCount only sets the initial capacity, so the list starts empty and add
        // may grow it beyond that count.
        this.list = new ArrayList<Ico>(fields.entries());
    }

    public IcosFields getFields() {
        return fields;
    }

    public Ico getIcoEntry(final int index) {
        return list.get(index);
    }

    public boolean add(final Ico ico) {
        return list.add(ico);
    }

    public int size() {
        return list.size();
    }

    @Override
    public Iterator<Ico> iterator() {
        return list.iterator();
    }

}
