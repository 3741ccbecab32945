package images;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images with Glide.
 */
public class ImageLoader {

    /**
     * Shows the image at url in imageView.
     */
    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Shows the image at url in imageView, for as long as the fragment lives.
     */
    public static void load(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).into(imageView);
    }

    /**
     * Hands the image at url to target, as a Bitmap.
     */
    public static void load(Context context, String url, ImageTarget target) {
        Glide.with(context).asBitmap().load(url).into(asBitmapTarget(target));
    }

    /**
     * Loads the image at url as a Bitmap and tells callback.
     */
    public static void load(Context context, String url, ImageLoadCallback callback) {
        Glide.with(context).asBitmap().load(url).listener(callback).into(asBitmapTarget(new ImageTarget()));
    }

    /**
     * Shows a drawable resource in imageView.
     */
    public static void loadDrawable(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    // An ImageTarget takes any image as an Object: here it gets the Bitmap
    @SuppressWarnings("unchecked")
    private static Target<Bitmap> asBitmapTarget(ImageTarget target) {
        return (Target<Bitmap>) (Target<?>) target;
    }
}
