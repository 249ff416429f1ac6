package com.milaren.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A cyclicList is a list that can easy iterate over its entries.
 * There is not synchronization actions (like on a vector, ...) to ordinary list.
 */
public class CyclicList<T> {

    private static final Logger logger = LoggerFactory.getLogger(CyclicList.class.getCanonicalName());

    /******* Attributes ****************************************************/
    /** The array for elements in this data */
    private final List<T> list;

    /**
     * The index into list stays -1 while the list is empty and is otherwise within 0..size-1.
     */
    private int curr;
    /**
     * Kept in step with list.size() by put, removeCurrent and clear.
     */
    private int size;

    /** CLASS CONSTRUCTOR
     */
    public CyclicList() {
        list = new ArrayList<T>();
        curr = -1;
        size = 0;
    }


    /** Put a element at the end
     */
    public void put(T o) {
        list.add(o);
        if (curr == -1) {
            curr = 0;
        }
        size++;
    }

    /** Shift the list
     */
    public void shift() {
        if (size > 0) {
            curr++;
            // This wraps past the end, so with 3 entries the position goes 0,1,2,0.
            if (curr >= size) {
                curr = 0;
            }
        }
    }

    /** shift the list back
     */
    public void shiftback() {
        if (size > 0) {
            curr--;
            if (curr < 0) {
                curr = size - 1;
            }
        }
    }

    /** Set the current position to something
     */
    public void setCurrent(int c) {
        if (size > 0) {
            // An index out of range is ignored and the current position stays unchanged.
            if ((c >= 0) && (c < size)) {
                curr = c;
            }
        }
    }

    /** Set the current position
     */

    public boolean setCurrent(T o) {
        // Only the first equal entry becomes current when there are duplicates.
        int index = list.indexOf(o);
        if (index >= 0) {
            curr = index;
        }
        return (index >= 0);
    }

    /** Get the size
     */
    public int getSize() {
        return size;
    }

    /** The current entry
     */
    public T getCurrent() {
        if (size > 0) {
            return list.get(curr);
        } else {
            return null;
        }
    }

    /** get object i
     */
    public T get(int i) {
        setCurrent(i);
        // An invalid i leaves the position unchanged, and list.get then throws
        // IndexOutOfBoundsException.
        return list.get(i);
    }

    /** Remove the current (private!)
     */
    private void removeCurrent() {
        if (size > 0) {
            list.remove(curr);
            size--;
            // When the last entry is removed, the position steps back. With a single entry it goes
            // back to -1.
            if (curr == size) {
                curr--;
            }
        }
    }

    /** Remove object.
     * @return true if object was found in list, false otherwise
     */
    public boolean remove(T obj) {
        T curobj = getCurrent();
        boolean flag = true;
        // The comparison is by identity, so an equal but distinct object is looked up with equals.
        if (curobj != obj) {
            flag = setCurrent(obj);
        }
        if (flag) {
            removeCurrent();
        }
        if (curobj != obj) {
            // The old current object is restored by its new index after the removal shifted the
            // entries.
            setCurrent(curobj);
        }

        return flag;
    }

    /** Clear everything
     */
    public void clear() {
        list.clear();
        size = 0;
        curr = -1;
    }

    /** true if list is empty
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /** return Iterator
     */
    public Iterator<T> iterator() {
        return list.iterator();
    }

    @Override
    public String toString() {
        return "CyclicList:" + list;
    }

    public List<T> getList() {
        return new ArrayList<T>(list);
    }

}
