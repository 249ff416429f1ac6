/*
 * Static helpers that scan a collection in iteration order for the first element, optionally
 * matching a predicate and reporting its position, and that test whether two collections
 * correspond under a pairing predicate.
 */
package com.velvetia.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class CollectionsExt {
    /**
     * Returns null for an empty collection, so a null first element and no element look alike.
     */
    public static <T> T firstOrDefault(Collection<T> c) {
        Objects.requireNonNull(c);
        final Iterator<T> it = c.iterator();
        return it.hasNext() ? it.next() : null;
    }

    public static <T> T firstOrDefault(Collection<T> c, Predicate<? super T> predicate) {
        Objects.requireNonNull(c);
        Objects.requireNonNull(predicate);
        for (T e : c) {
            if (predicate.test(e)) {
                return e;
            }
        }
        return null;
    }

    /**
     * The index counts visited elements from zero in iteration order; for [x, y, z] where only y
     * matches, the mark holds 1 and y. Returns null when nothing matches.
     */
    public static <T> Mark<T> firstMarkOrDefault(Collection<T> c, Predicate<? super T> predicate) {
        Objects.requireNonNull(c);
        Objects.requireNonNull(predicate);
        int i = 0;
        for (T e : c) {
            if (predicate.test(e)) {
                Pair<Integer, T> internal = Pair.of(i, e);
                return new Mark<T>() {
                    @Override
                    public int getIndex() {
                        return internal.getKey();
                    }

                    @Override
                    public T getElement() {
                        return internal.getValue();
                    }
                };
            }
            i++;
        }
        return null;
    }

    public interface Mark<T> {
        int getIndex();
        T getElement();
    }

    /**
     * Equal sizes are checked first, then containsAll decides.
     */
    public static <T1, T2> boolean compare(Collection<? extends T1> c1, Collection<? extends T2> c2, BiPredicate<? super T1, ? super T2> predicate) {
        Objects.requireNonNull(c1);
        Objects.requireNonNull(c2);
        Objects.requireNonNull(predicate);
        if (c1.size() != c2.size())
            return false;

        return containsAll(c1, c2, predicate);
    }

    /**
     * True when every c2 element is accepted together with at least one c1 element, and the c1
     * element is passed first; an empty c2 gives true even if c1 is empty.
     */
    public static <T1, T2> boolean containsAll(Collection<? extends T1> c1, Collection<? extends T2> c2, BiPredicate<? super T1, ? super T2> predicate) {
        Objects.requireNonNull(c1);
        Objects.requireNonNull(c2);
        Objects.requireNonNull(predicate);

        return c2.isEmpty() ||
               c2.stream().allMatch(nv -> c1.stream().anyMatch(pv -> predicate.test(pv, nv)));
    }
}
