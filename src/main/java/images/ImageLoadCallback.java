package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Told when an image loaded by ImageLoader.load(Context, String, ImageLoadCallback) is ready.
 * Made with an ImageView, it shows the image there (and errorImage when the load fails);
 * subclasses override onLoadComplete (and call super) to use the image otherwise.
 */
public class ImageLoadCallback implements RequestListener<Bitmap> {

    private final Context context;
    private final ImageView imageView;
    private final Drawable errorImage;

    public ImageLoadCallback() {
        this(null, null, null);
    }

    public ImageLoadCallback(Context context, ImageView imageView, Drawable errorImage) {
        this.context = context;
        this.imageView = imageView;
        this.errorImage = errorImage;
    }

    /**
     * The image (a Bitmap) is ready; origin says where it came from (memory, disk cache, the network...).
     */
    public void onLoadComplete(Object resource, DataSource origin) {
        if (imageView != null && resource instanceof Bitmap) {
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), (Bitmap) resource));
        }
    }

    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        onLoadComplete(resource, dataSource);
        return false;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        if (imageView != null && errorImage != null) {
            imageView.setImageDrawable(errorImage);
        }
        return false;
    }
}
