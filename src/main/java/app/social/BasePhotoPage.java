package app.social;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.pagination.ObservableWarehouse;
import app.pagination.Warehouse;
import app.support.ItemList;

/**
 * Paged photos of one user: the photo list, the list adapter and ad board over it, and the
 * callbacks of the photo pager screens observing it.
 */
public abstract class BasePhotoPage extends ObservableWarehouse {
    public final List photos = new ArrayList();
    public final ItemList adapter = ItemList.of(photos);
    public final ItemList adBoard = ItemList.of(photos);

    public List getPhotos() {
        return photos;
    }

    public void setNextPage2(int nextPage) {
        setNextPage(nextPage);
    }

    @Override
    public ItemList getAdBoard() {
        return adBoard;
    }

    @Override
    public ItemList getPageSource() {
        return adapter;
    }

    @Override
    public synchronized void notifyItemRemoved(int position) {
        super.notifyItemRemoved(position);
        Iterator it = this.observers.iterator();
        while (it.hasNext()) {
            Object observer = it.next();
            if (observer instanceof PhotoListListener) {
                ((PhotoListListener) observer).onItemRemoved(position);
            }
        }
    }

    public interface PhotoListListener {
        void onItemRemoved(int position);

        void onPhotoUnbound(Warehouse warehouse);
    }
}
