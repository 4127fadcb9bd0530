/*
 * Walks an insertion-ordered set by following next links from a first key. Each call looks up the
 * current key's node in the map, returns the key and moves on to the node's next. It stops by
 * counting rather than by reaching ChainEnd: hasNext is true while fewer keys than the map's size
 * have been returned, so an empty map ends at once without any lookup. Removal is not supported.
 */
package util.persistent;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

public class PersistentSetIterator implements Iterator {
	public Object nextKey;
	public final Map map;
	public int visitedCount;

	@Override
	public void remove() {
		throw new UnsupportedOperationException("Operation is not supported for read-only collection");
	}

	public final void ensureHasNext() {
		if (!this.hasNext()) {
			throw new NoSuchElementException();
		}
	}

	@Override
	public Object next() {
		this.ensureHasNext();
		Object key = this.nextKey;
		++this.visitedCount;
		// visitedCount has already grown when this lookup runs. A null result means the chain key
		// no longer finds its map entry. For a,b, the calls return a and then b, leaving nextKey
		// at ChainEnd and visitedCount at 2.
		Object node = this.map.get(key);
		if (node != null) {
			PersistentSetNode elemNode = (PersistentSetNode)node;
			this.nextKey = elemNode.getNext();
			return key;
		} else {
			throw new ConcurrentModificationException("Hash code of an element (" + this.nextKey + ") has changed after it was added to the persistent set.");
		}
	}

	@Override
	public boolean hasNext() {
		return this.visitedCount < this.map.size();
	}

	public PersistentSetIterator(Object nextKey, Map map) {
		this.nextKey = nextKey;
		this.map = map;
	}
}
