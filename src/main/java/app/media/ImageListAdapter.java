/*
 * Shows a list of image URLs, each as a small image view loaded through ImageLoader; every item
 * must be a String.
 */
package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvplay.EitvApplication;

import images.ImageLoadCallback;
import images.ImageLoader;

public class ImageListAdapter extends BaseListAdapter {

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImageHolder holder = (ImageHolder) viewHolder;
        // The inflated layout's root is cast directly, so image_view_40dp must have an
        // AppCompatImageView as its root.
        AppCompatImageView imageView = (AppCompatImageView) holder.itemView;
        String fileUrl = (String) items.get(i);
        ImageLoader.load(EitvApplication.getApplication(), fileUrl, new ImageLoadCallback(EitvApplication.getApplication(), imageView, null));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(EitvApplication.getApplication());
        View view = layoutInflater.inflate(R.layout.image_view_40dp, viewGroup, false);
        return new ImageHolder(view);
    }

    @Override
    public void addItem(Object item) {
        // Skips an item already present by equals, as the base class does, but without taking the
        // base class lock.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    /**
     * Holds only the item view; binding reads the image view from itemView.
     */
    public class ImageHolder extends RecyclerView.ViewHolder {
        public ImageHolder(View itemView) {
            super(itemView);
        }
    }
}
