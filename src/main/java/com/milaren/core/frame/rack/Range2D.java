/*
 * Stores values in a grid addressed by integer row and column keys and offers views of it as rows,
 * columns, cells and sizes. The grid is a Guava table backed by LinkedHashMap at both levels, so
 * iteration, toString and the value order inside each split row or column follow insertion order,
 * while asRows and asColumns order the pieces by sorted key. Each piece is a fresh Range2D
 * re-indexed from 0, so it shares no storage with the source table.
 */
package com.milaren.core.frame.rack;

import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains references to instances of a generic type, in a rectangle
 * structure.
 *
 */
public class Range2D<T> implements Iterable<T>
{
    private static final Logger logger = LoggerFactory.getLogger(Range2D.class);
    public static final Range2D EMPTY_RANGE = new Range2D();
    private Table<Integer, Integer, T> entries = Tables.newCustomTable(new LinkedHashMap<>(),
                                                                       LinkedHashMap::new);

    Range2D()
    {
    }

    Range2D(T[][] init)
    {
        this();
        for (int row = 0; row < init.length; row++)
        {
            for (int col = 0; col < init[row].length; col++)
            {
                put(row, col, init[row][col]);
            }
        }
    }

    /**
     * Copies the map's values in its iteration order into a single row (row true) or a single
     * column, indexed 0, 1, 2 and so on whatever the original keys were.
     */
    private Range2D(Map<Integer, T> m, boolean row)
    {
        int i = 0;
        for (T v : m.values())
        {
            put(row ? 0 : i, row ? i : 0, v);
            i++;
        }
    }

    public List<Range2D<T>> asColumns()
    {
        List<Integer> colKeys = sorted(entries.columnKeySet());
        List<Range2D<T>> cols = new ArrayList<>();
        for (Integer cKey : colKeys)
        {
            Range2D<T> c = new Range2D<T>(entries.column(cKey), false);
            cols.add(c);
        }
        return cols;
    }

    public List<Range2D<T>> asRows()
    {
        List<Integer> rowKeys = sorted(entries.rowKeySet());
        List<Range2D<T>> rows = new ArrayList<>();
        for (Integer rKey : rowKeys)
        {
            Range2D<T> r = new Range2D<T>(entries.row(rKey), true);
            rows.add(r);
        }
        return rows;
    }

    public Range2D<T> firstRow()
    {
        List<Range2D<T>> rows = asRows();
        // An empty range yields a new empty range here, whereas lastRow and lastCol call get(size
        // - 1) and so throw IndexOutOfBoundsException when there are no rows or columns.
        return rows.size() > 0 ? rows.get(0) : new Range2D<>();
    }

    public Range2D<T> lastRow()
    {
        List<Range2D<T>> rows = asRows();
        return rows.get(rows.size() - 1);
    }

    public Range2D<T> firstCol()
    {
        List<Range2D<T>> cols = asColumns();
        return cols.size() > 0 ? cols.get(0) : new Range2D<>();
    }

    public Range2D<T> lastCol()
    {
        List<Range2D<T>> cols = asColumns();
        return cols.get(cols.size() - 1);
    }

    public T get(int row, int col)
    {
        return entries.get(row, col);
    }

    private static <E extends Comparable<E>> List<E> sorted(Collection<E> s)
    {
        List<E> l = new ArrayList<>(s);
        Collections.sort(l);
        return l;
    }

    public Collection<T> intersection(Range2D<T> other)
    {
        Collection<T> intersection = new ArrayList<>();
        for (T o : other)
        {
            if (contains(o))
            {
                intersection.add(o);
            }
        }
        return intersection;
    }

    public boolean contains(T e)
    {
        // Searches the table's values, so the cost grows with the number of cells.
        return entries.containsValue(e);
    }

    public boolean isEmpty()
    {
        return entries.isEmpty();
    }

    @Override
    public Iterator<T> iterator()
    {
        // Copies the values first, so remove on the returned iterator does not touch the table.
        List<T> allSlots = new ArrayList<>();
        for (Table.Cell<Integer, Integer, T> c : entries.cellSet())
        {
            allSlots.add(c.getValue());
        }
        return allSlots.iterator();
    }

    public void put(int row, int col, T o)
    {
        entries.put(row, col, o);
    }

    public Rectangle getSize()
    {
        // Counts distinct keys, not the span between them: cells at (0,0) and (0,2) give width 2
        // and height 1.
        return new Rectangle(entries.columnKeySet().size(), entries.rowKeySet().size());
    }

    @Override
    public String toString()
    {
        String s = "";
        for (Map<Integer, T> a : entries.rowMap().values())
        {
            for (T b : a.values())
            {
                s += b + " ";
            }
            s += "\n";
        }

        return s;
    }

}
