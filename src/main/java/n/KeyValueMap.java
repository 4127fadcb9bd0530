/*
 * Puts the java.util.Map interface on top of ArrayBackedMap's storage, where keys and values sit
 * side by side in one array addressed by entry index. The key set, values collection and entry set
 * are live views: each reads and changes this map through index methods such as keyAt, valueAt,
 * indexOfKey and removeAt rather than copying. The bulk helpers here (containsAllKeys,
 * removeAllKeys, retainAllKeys and toArrayOffset) are shared by those views. The entry iterator
 * hands out itself as the Map.Entry, so an entry is valid only until the next step.
 */
package n;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class KeyValueMap extends ArrayBackedMap implements Map {
    public KeyValueMap() {
    }

    public KeyValueMap(int capacity) {
        super(capacity);
    }

    public KeyValueMap(ArrayBackedMap map) {
        super(map);
    }

    /**
     * Follows the Set equality rule: the sizes must match and s1 must contain every element of
     * obj. A ClassCastException or NullPointerException from containsAll is treated as not equal.
     * For example, {a,b} against {b,a} gives true, and {a} against {a,b} gives false on size
     * alone.
     */
    public static boolean setEquals(Set<?> s1, Object obj) {
        if (s1 == obj) {
            return true;
        }
        if (obj instanceof Set) {
            Set<?> s2 = (Set) obj;
            try {
                if (s1.size() == s2.size()) {
                    return s1.containsAll(s2);
                }
                return false;
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
        }
        return false;
    }

    // The views are created lazily and reused afterwards.
    public EntrySet entrySetView;

    @Override
    public Set entrySet() {
        if (entrySetView == null) {
            entrySetView = new EntrySet();
        }
        return entrySetView;
    }

    public KeySet keySetView;

    @Override
    public Set keySet() {
        if (keySetView == null) {
            keySetView = new KeySet();
        }
        return keySetView;
    }

    /**
     * Stops at the first missing key. An empty collection gives true.
     */
    public boolean containsAllKeys(Collection<?> collection) {
        for (Object obj: collection) {
            if (!containsKey(obj)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void putAll(Map map) {
        // Capacity is reserved once for the worst case before the puts. Keys already present are
        // overwritten by put, so the reserve can exceed what is finally used.
        ensureCapacity(size + map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The result comes from comparing sizes, so keys that are absent or repeated in the collection
     * simply cause no change.
     */
    public boolean removeAllKeys(Collection<?> collection) {
        int oldSize = size;
        for (Object obj: collection) {
            remove(obj);
        }
        return oldSize != size;
    }

    public boolean retainAllKeys(Collection<?> collection) {
        int oldSize = size;
        // Walks from the last index down, so each removal happens above the indices still to be
        // checked.
        for (int i = oldSize-1; i >= 0; i--) {
            Object k = keyAt(i);
            if (!collection.contains(k)) {
                removeAt(i);
            }
        }
        return (oldSize != size);
    }

    /**
     * Fills the caller's array in the style of Collection.toArray(T[]). If the array is too short,
     * a new one of the same component type is made via reflection.
     */
    public Object[] toArrayOffset(Object[] array, int offset) {
        int sz = size;
        if (array.length < sz) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), sz);
        }
        // Keys and values are interleaved: offset 0 picks keys, offset 1 picks values.
        for (int i = 0; i < sz; i++) {
            array[i] = this.array[(i << 1) + offset];
        }
        // If there is spare room, the slot after the last element is set to null. For example, 2
        // keys in a length-5 array give [k0, k1, null, old, old].
        if (array.length > sz) {
            array[sz] = null;
        }
        return array;
    }

    public ValuesCollection valuesView;

    @Override
    public Collection values() {
        if (valuesView == null) {
            valuesView = new ValuesCollection();
        }
        return valuesView;
    }

    /**
     * A live key view: removals and clear act on the map, while add and addAll throw because a key
     * alone cannot make an entry.
     */
    public final class KeySet implements Set {

        @Override
        public int size() {
            return KeyValueMap.this.size;
        }

        @Override
        public void clear() {
            KeyValueMap.this.clear();
        }

        @Override
        public boolean isEmpty() {
            return KeyValueMap.this.isEmpty();
        }

        @Override
        public Iterator iterator() {
            return new KeyIterator();
        }

        @Override
        public boolean remove(Object obj) {
            // Removes by the key's index, so the value stored with that key goes too.
            int idx = indexOfKey(obj);
            if (idx >= 0) {
                removeAt(idx);
                return true;
            }
            return false;
        }

        @Override
        public boolean removeAll(Collection collection) {
            return removeAllKeys(collection);
        }

        @Override
        public boolean add(Object k) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection keys) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean contains(Object obj) {
            return containsKey(obj);
        }

        @Override
        public boolean containsAll(Collection collection) {
            return containsAllKeys(collection);
        }

        @Override
        public boolean retainAll(Collection collection) {
            return retainAllKeys(collection);
        }

        @Override
        public Object[] toArray() {
            int sz = KeyValueMap.this.size;
            Object[] result = new Object[sz];
            for (int i = 0; i < sz;  i++) {
                result[i] = keyAt(i);
            }
            return result;
        }

        @Override
        public Object[] toArray(Object[] array) {
            return toArrayOffset(array, 0);
        }

        @Override
        public boolean equals(Object obj) {
            return setEquals(this, obj);
        }

        /**
         * Sums the key hashes, with null counted as 0, so the result matches any other Set holding
         * the same keys.
         */
        @Override
        public int hashCode() {
            int hc = 0;
            for (int i = KeyValueMap.this.size -1; i >= 0; i--) {
                Object key = keyAt(i);
                hc += (key == null) ? 0 : key.hashCode();
            }
            return hc;
        }

    }

    /**
     * A live view of the values. Removing a value deletes the whole entry at the index
     * indexOfValue reports.
     */
    public final class ValuesCollection implements  Collection {

        @Override
        public int size() {
            return KeyValueMap.this.size;
        }

        @Override
        public void clear() {
            KeyValueMap.this.clear();
        }

        @Override
        public boolean isEmpty() {
            return KeyValueMap.this.isEmpty();
        }

        @Override
        public Iterator iterator() {
            return new ValueIterator();
        }

        @Override
        public boolean remove(Object obj) {
            int idx = indexOfValue(obj);
            if (idx >= 0) {
                removeAt(idx);
                return true;
            }
            return false;
        }

        @Override
        public boolean removeAll(Collection collection) {
            int sz = KeyValueMap.this.size;
            boolean modified = false;
            for (int i = 0; i < sz; i++) {
                Object value = valueAt(i);
                if (collection.contains(value)) {
                    // After a removal, i and sz step back so the same index is checked again
                    // against the smaller size. For example, values [a,a,b] with a removed check
                    // index 0 twice before reaching b.
                    removeAt(i);
                    i--;
                    sz--;
                    modified = true;
                }
            }
            return modified;
        }

        @Override
        public boolean add(Object v) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean contains(Object obj) {
            return indexOfValue(obj) >= 0;
        }

        @Override
        public boolean containsAll(Collection collection) {
            for (Object ob : collection) {
                if (!contains(ob)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean retainAll(Collection collection) {
            int sz = KeyValueMap.this.size;
            boolean modified = false;
            for (int i = 0; i < sz; i++) {
                Object value = valueAt(i);
                if (!collection.contains(value)) {
                    // Uses the same step back as removeAll, but removes values the collection
                    // lacks instead of those it holds.
                    removeAt(i);
                    i--;
                    sz--;
                    modified = true;
                }
            }
            return modified;
        }

        @Override
        public Object[] toArray() {
            int sz = KeyValueMap.this.size;
            Object[] result = new Object[sz];
            for (int i = 0; i < sz;  i++) {
                result[i] = valueAt(i);
            }
            return result;
        }

        @Override
        public Object[] toArray(Object[] array) {
            // Offset 1 selects the value slots of the shared storage.
            return toArrayOffset(array, 1);
        }

    }

    /**
     * A single object is both the iterator and the current Map.Entry. next() returns this, so a
     * kept entry changes on the next step, and the entry methods throw when there is no current
     * entry.
     */
    public final class EntryIterator implements Iterator, Entry {
        // Index of the current entry; end is the last valid index
        public int index;
        /**
         * True only between a next() and a remove(), which guards every entry method.
         */
        public boolean hasCurrent;
        public int end;

        /**
         * end is fixed at the size at creation. Starting at -1 lets the first next() land on index
         * 0.
         */
        public EntryIterator() {
            index = -1;
            end = KeyValueMap.this.size - 1;
        }

        @Override
        public Entry next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            index++;
            hasCurrent = true;
            return this;
        }

        @Override
        public boolean hasNext() {
            return index < end;
        }

        /**
         * Compares the current key and value with ObjectHelpers.equal. Unlike the usual contract,
         * it throws instead of returning false when there is no current entry.
         */
        @Override
        public boolean equals(Object obj) {
            if (hasCurrent) {
                if (!(obj instanceof Entry))  {
                    return false; // not comparable
                }
            } else {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
           Entry entry  = (Map.Entry) obj;
           return ObjectHelpers.equal(entry.getKey(), keyAt(index)) &&
                   ObjectHelpers.equal(entry.getValue(), valueAt(index));
        }

        @Override
        public Object getKey() {
            if (!hasCurrent) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return keyAt(index);
        }

        @Override
        public Object getValue() {
            if (!hasCurrent) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return valueAt(index);
        }

        /**
         * Computed as the key hash XOR the value hash, with null counted as 0, as Map.Entry hash
         * codes are.
         */
        @Override
        public int hashCode() {
            if (!hasCurrent) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            Object key = keyAt(index);
            Object value = valueAt(index);
            return (key  == null ? 0 : key.hashCode()) ^
                    (value == null ? 0 : value.hashCode());
        }

        @Override
        public void remove() {
            if (!hasCurrent) {
                throw new IllegalStateException();
            }
            // index and end then step back by one, so next() reaches the same index again and the
            // end mark stays in line with the smaller size.
            KeyValueMap.this.removeAt(index);
            index--;
            end--;
            hasCurrent = false;
        }

        @Override
        public Object setValue(Object value) {
            if (!hasCurrent) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            // Writes through to the map at the current index and returns whatever setValueAt
            // returns.
            return KeyValueMap.this.setValueAt(index, value);
        }

        @Override
        public String toString() {
            return getKey() + "=" + getValue();
        }
    }

   /**
    * IndexBasedIterator takes the starting size and drives the stepping. This subclass only
    * supplies how to read a value and how to remove the entry at an index.
    */
   public final class ValueIterator extends IndexBasedIterator {

        public ValueIterator() {
            super(KeyValueMap.this.size);
        }

        @Override
        public Object elementAt(int index) {
            return KeyValueMap.this.valueAt(index);
        }

        @Override
        public void removeElementAt(int index) {
            KeyValueMap.this.removeAt(index);
        }
    }

   /**
    * Same as ValueIterator but reads keys; removal still deletes the whole entry.
    */
   public final class KeyIterator extends IndexBasedIterator {

        public KeyIterator() {
            super(KeyValueMap.this.size);
        }

        @Override
        public Object elementAt(int index) {
            return KeyValueMap.this.keyAt(index);
        }

        @Override
        public void removeElementAt(int index) {
            KeyValueMap.this.removeAt(index);
        }
    }

    /**
     * Only iterator and size are provided. AbstractSet builds contains, remove and the rest on the
     * entry iterator.
     */
    public final class EntrySet extends AbstractSet {

        @Override
        public Iterator iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return KeyValueMap.this.size;
        }
    }
}
