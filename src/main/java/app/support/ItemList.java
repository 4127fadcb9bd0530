/*
 * Wraps a raw list behind an adapter-style set of count, item and position methods, in which raw,
 * data and advertised positions are all the same index. getItem adds Crashlytics breadcrumbs
 * before rethrowing on out-of-range access, so crash reports show the list size and requested
 * position.
 */
package app.support;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class ItemList {
    public List items;

    public ItemList(List items) {
        this.items = items;
    }

    public static ItemList of(List items) {
        return new ItemList(items);
    }
    public int getCount2() {
        return items.size();
    }

    // Callers use both names.
    public int getCount() {
        return getCount2();
    }

    public int getRawPosition(int i) {
        return getRawPosition2(i);
    }

    /**
     * A bad index still throws IndexOutOfBoundsException. The logs only add context, such as size
     * 3 and position 5.
     */
    public Object getItem(int i) {
        try {
            return items.get(i);
        } catch (IndexOutOfBoundsException exception) {
            FirebaseCrashlytics.getInstance().log("class=" + getClass().getName());
            FirebaseCrashlytics.getInstance().log("mItemList.size()=" + items.size());
            FirebaseCrashlytics.getInstance().log("getCount()=" + getCount2());
            FirebaseCrashlytics.getInstance().log("advertisedPosition=" + i);
            FirebaseCrashlytics.getInstance().log("getRawPosition(advertisedPosition)=" + getRawPosition2(i));
            throw exception;
        }
    }

    public ItemList getWrappedAdapter() {
        return this;
    }

    public int getRawPosition2(int i) {
        return i;
    }

    public int getDataPosition(int i) {
        return i;
    }
}
