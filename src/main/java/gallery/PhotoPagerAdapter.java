/*
 * Builds the pages of a photo pager. The superclass is given the context and the photo list, and
 * calls createItemView once per page. Each page becomes a full-size network image view fetched
 * through the application's shared image loader.
 */
package gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import app.support.ItemList;
import contract.PhotoItem;
import mobi.valremex.app.CoreApplication;
import mobi.valremex.core.app.CoreWarehousePagerAdapter;

/**
 * One full-screen photo per page, loaded from the photo's file URL.
 */
public class PhotoPagerAdapter extends CoreWarehousePagerAdapter {

    public PhotoPagerAdapter(Context context, ItemList photos) {
        super(context, photos);
    }

    @Override
    public View createItemView(ViewGroup container, Object item, int position) {
        NetworkImageView image = new NetworkImageView(getContext());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each item is cast to PhotoItem, so the list must hold only PhotoItem entries; the file
        // name is used directly as the image URL.
        image.setImageUrl(((PhotoItem) item).getFileName(), CoreApplication.getInstance().getImageLoader());
        container.addView(image);
        return image;
    }
}
