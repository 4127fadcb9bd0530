package tr.com.pelmelin.videochat.utils;

import java.util.ArrayList;

/**
 * A list that keeps at most maxSize items: adding to a full list drops the oldest one.
 */
public class FixedSizeList<T> extends ArrayList<T> {

	private final int maxSize;

	public FixedSizeList(int maxSize) {
		this.maxSize = maxSize;
	}

	@Override
	public boolean add(T item) {
		if (size() >= maxSize) {
			remove(0);
		}
		return super.add(item);
	}
}
