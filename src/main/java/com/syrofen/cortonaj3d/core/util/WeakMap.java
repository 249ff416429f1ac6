package com.syrofen.cortonaj3d.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * Hash map which holds its values by weak references. Entries whose values were collected
 * by the garbage collector are removed from the map.
 * <p/>
 * For the sake of optimal performance is recommended passing of initial capacity during the map construction.
 */
public class WeakMap<K, V> extends AbstractMap<K, V> implements Map<K, V>
{

    private static final int DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * Capacity stays a power of two so that indexFor can use a bit mask in place of a modulo.
     */
    private static final int MAXIMUM_CAPACITY = 1 << 30;

    private static final float DEFAULT_LOAD_FACTOR = 0.75f;

    private WeakEntry<K, V>[] m_table;

    private int m_count;

    private int m_threshold;

    private final float m_loadFactor;

    private final ReferenceQueue<V> m_queue = new ReferenceQueue<V>();

    /**
     * Construct a new, empty <tt>WeakMap</tt> with the given initial capacity and the given load
     * factor. A negative capacity or a nonpositive load factor is replaced by the default value.
     *
     * @param initialCapacity The initial capacity of the <tt>WeakMap</tt>
     * @param loadFactor      The load factor of the <tt>WeakMap</tt>
     */
    @SuppressWarnings("unchecked")
    public WeakMap(int initialCapacity, float loadFactor)
    {
        if (initialCapacity < 0)
        {
            initialCapacity = DEFAULT_INITIAL_CAPACITY;
        }
        else if (initialCapacity > MAXIMUM_CAPACITY)
        {
            initialCapacity = MAXIMUM_CAPACITY;
        }

        if (loadFactor <= 0 || Float.isNaN(loadFactor))
        {
            loadFactor = DEFAULT_LOAD_FACTOR;
        }
        int capacity = 1;
        // The capacity is rounded up to a power of two, for example 20 becomes 32 with a threshold
        // of 24 at a load factor of 0.75. A capacity of 0 gives a table of length 1.
        while (capacity < initialCapacity)
        {
            capacity <<= 1;
        }
        m_table = new WeakEntry[capacity];
        m_loadFactor = loadFactor;
        m_threshold = (int)(capacity * loadFactor);
    }

    /**
     * Constructs a new, empty <tt>WeakMap</tt> with the given initial capacity and the default
     * load factor (0.75).
     *
     * @param initialCapacity The initial capacity of the <tt>WeakMap</tt>
     */
    public WeakMap(int initialCapacity)
    {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    /**
     * Constructs a new, empty <tt>WeakMap</tt> with the default capacity (16) and the default
     * load factor (0.75).
     */
    @SuppressWarnings("unchecked")
    public WeakMap()
    {
        m_loadFactor = DEFAULT_LOAD_FACTOR;
        // The threshold equals the capacity here (16), not 16 * 0.75, so the first resize happens
        // at 16 entries rather than 12.
        m_threshold = DEFAULT_INITIAL_CAPACITY;
        m_table = new WeakEntry[DEFAULT_INITIAL_CAPACITY];
    }

    @Override
    public Set<Entry<K, V>> entrySet()
    {
        // Iteration is unsupported, so AbstractMap methods built on entrySet, such as remove,
        // containsValue, equals, hashCode and keySet, throw UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * A weak reference entry in the <tt>WeakMap</tt>.
     */
    private static class WeakEntry<K, V> extends WeakReference<V> implements Map.Entry<K, V>
    {
        private K key;

        private final int hash;

        private WeakEntry<K, V> next;

        /**
         * Creates new entry.
         */
        WeakEntry(K key, V value, ReferenceQueue<V> queue, int hash, WeakEntry<K, V> next)
        {
            super(value, queue);
            this.key = key;
            this.hash = hash;
            this.next = next;
        }

        /**
         * Returns the key of the entry.
         */
        @Override
        public K getKey()
        {
            return key;
        }

        /**
         * Returns a reference to the value for the entry. Returns <code>null</code> in the case
         * when entry was removed from the cache by garbage collector.
         */
        @Override
        public V getValue()
        {
            return get();
        }

        /**
         * Compares keys and value references for equality.
         */
        @Override
        @SuppressWarnings({ "EqualsWhichDoesntCheckParameterClass" })
        public boolean equals(Object o)
        {
            if (!(o instanceof WeakEntry))
            {
                return false;
            }
            WeakEntry e = (WeakEntry)o;
            // Key is non-null while the entry is live; a scraped entry has a null key and would
            // throw here.
            if (key == e.key || key.equals(e.key))
            {
                Object v1 = get();
                Object v2 = e.get();
                if (v1 == v2 || (v1 != null && v1.equals(v2)))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            Object v = get();
            return key.hashCode() ^ (v == null ? 0 : v.hashCode());
        }

        @Override
        public String toString()
        {
            return key + "=" + get();
        }

        @Override
        public V setValue(V value)
        {
            throw new UnsupportedOperationException();
        }
    }

    static int indexFor(int h, int length)
    {
        // This is valid only when length is a power of two, for example h 37 and length 16 gives
        // 5.
        return h & (length - 1);
    }

    /**
     * Garbage collector support. Cleans the specified weak map from stale entries.
     */
    @SuppressWarnings("unchecked")
    private void scrapeHusks()
    {
        WeakEntry<K, V> e;
        // Each queued entry is unlinked from its bucket by identity. An entry already gone,
        // because put replaced it or rehash dropped it, is not found in the chain, so m_count is
        // not decremented twice.
        while ((e = (WeakEntry<K, V>)m_queue.poll()) != null)
        {

            int h = e.hash;
            int i = indexFor(h, m_table.length);
            WeakEntry<K, V> prev = m_table[i];
            WeakEntry<K, V> p = prev;
            while (p != null)
            {
                WeakEntry<K, V> next = p.next;
                if (p == e)
                {
                    if (prev == e)
                    {
                        m_table[i] = next;
                    }
                    else
                    {
                        prev.next = next;
                    }
                    e.next = null; // Help GC
                    e.key = null; // Help GC
                    m_count--;
                    break;
                }
                prev = p;
                p = next;
            }
        }
    }

    /**
     * Returns the number of entries in the map.
     */
    @Override
    public int size()
    {
        // Scraping is skipped when the map is empty, because no live entries could be queued.
        if (m_count != 0)
        {
            scrapeHusks();
        }
        return m_count;
    }

    /**
     * Returns <code>true</code> if this map contains no key-value mappings.
     */
    @Override
    public boolean isEmpty()
    {
        return size() == 0;
    }

    static int hash(int h)
    {
        // Mixes the higher bits of the hash code into the lower ones,
        // which are used to select the bucket.
        h ^= (h >>> 20) ^ (h >>> 12);
        return h ^ (h >>> 7) ^ (h >>> 4);
    }

    /**
     * Returns the value to which the specified key is mapped in this weak map, or <code>null</code>
     * if the map contains no mapping for this key or the value was collected.
     */
    @Override
    public V get(Object key)
    {
        scrapeHusks();
        WeakEntry<K, V>[] tab = m_table;
        int h = hash(key.hashCode());
        int index = indexFor(h, tab.length);

        for (WeakEntry<K, V> e = tab[index]; e != null; e = e.next)
        {
            if (e.hash == h && key.equals(e.key))
            {
                return e.get();
            }
        }
        return null;
    }

    /**
     * Returns <tt>true</tt> if this map contains a mapping for the specified key.
     *
     * @param key The key whose presence in this map is to be tested
     * @return <tt>true</tt> if there is a mapping for <tt>key</tt>; <tt>false</tt> otherwise
     */
    @Override
    public boolean containsKey(Object key)
    {
        // The key counts as present only while its value is live; a mapping whose value was
        // collected reports false.
        return get(key) != null;
    }

    /**
     * Returns the entry associated with the specified key in this map. Returns <tt>null</tt> if the
     * map contains no mapping for this key.
     */
    WeakEntry<K, V> getEntry(Object key)
    {
        scrapeHusks();
        WeakEntry<K, V>[] tab = m_table;
        int h = hash(key.hashCode());
        int index = indexFor(h, tab.length);
        WeakEntry<K, V> e = tab[index];
        while (e != null && !(e.hash == h && key.equals(e.key)))
        {
            e = e.next;
        }
        return e;
    }

    /**
     * Associates the specified value with the specified key in this map.
     *
     * @param key   key with which the specified value is to be associated.
     * @param value new value to be associated with the specified key.
     * @return previous value associated with specified key, or <tt>null</tt> if there was no mapping
     *         for key.
     */
    @Override
    public V put(K key, V value)
    {
        scrapeHusks();

        WeakEntry<K, V>[] tab = m_table;
        int h = hash(key.hashCode());
        int i = indexFor(h, tab.length);
        WeakEntry<K, V> e = tab[i];
        WeakEntry<K, V> prev = null;
        while (e != null)
        {
            if (h == e.hash && key.equals(e.key))
            {
                V oldValue = e.get();
                // A new WeakEntry is created because the referent of a WeakReference cannot be
                // changed. The replaced entry keeps its queue registration, but scrapeHusks will
                // not find it in the chain and so will not change the count.
                if (value != oldValue)
                {
                    WeakEntry<K, V> updated = new WeakEntry<K, V>(key, value, m_queue, h, e.next);
                    if (prev != null)
                    {
                        prev.next = updated;
                    }
                    else
                    {
                        tab[i] = updated;
                    }
                    e.key = null;
                    e.next = null;
                }
                return oldValue;
            }
            prev = e;
            e = e.next;
        }
        WeakEntry<K, V> e1 = tab[i];
        tab[i] = new WeakEntry<K, V>(key, value, m_queue, h, e1);
        // m_count includes entries whose values may already be collected and not yet scraped.
        if (++m_count >= m_threshold)
        {
            resize(tab.length * 2);
        }
        return null;
    }

    /**
     * Rehashes the contents of this map into a new array with a larger capacity. This method is
     * called automatically when the number of keys in this map reaches its threshold.
     * <p/>
     * If current capacity is MAXIMUM_CAPACITY, this method does not resize the map, but sets
     * threshold to Integer.MAX_VALUE. This has the effect of preventing future calls.
     *
     * @param newCapacity the new capacity, MUST be a power of two; must be greater than current
     *                    capacity unless current capacity is MAXIMUM_CAPACITY (in which case value
     *                    is irrelevant).
     */
    @SuppressWarnings("unchecked")
    void resize(int newCapacity)
    {
        scrapeHusks();

        WeakEntry<K, V>[] oldTable = m_table;
        int oldCapacity = oldTable.length;
        if (oldCapacity == MAXIMUM_CAPACITY)
        {
            m_threshold = Integer.MAX_VALUE;
            return;
        }

        // Entries with collected values are dropped and uncounted during the rehash. If fewer than
        // half the threshold remain, growing is undone by moving the entries back into the old
        // table.
        WeakEntry<K, V>[] newTable = new WeakEntry[newCapacity];
        rehash(oldTable, newTable);
        m_table = newTable;
        // Check to see if many entries were cleared,
        // and shrink table if so

        if (m_count >= m_threshold / 2)
        {
            m_threshold = (int)(newCapacity * m_loadFactor);
        }
        else
        {
            scrapeHusks();
            rehash(newTable, oldTable);
            m_table = oldTable;
        }
    }

    /**
     * Transfers entries from src to dest tables
     */
    private void rehash(WeakEntry<K, V>[] src, WeakEntry<K, V>[] dest)
    {
        for (int j = 0; j < src.length; ++j)
        {
            WeakEntry<K, V> e = src[j];
            // The source slots are cleared as the entries move, so after the shrink-back path the
            // discarded table holds no references.
            src[j] = null;
            while (e != null)
            {
                WeakEntry<K, V> next = e.next;
                Object value = e.get();
                if (value == null)
                {
                    // Help GC
                    e.next = null;
                    e.key = null;
                    m_count--;
                }
                else
                {
                    int i = indexFor(e.hash, dest.length);
                    e.next = dest[i];
                    dest[i] = e;
                }
                e = next;
            }
        }
    }
}
