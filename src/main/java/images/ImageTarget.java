package images;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A Glide target for an image that isn't shown in an ImageView: ImageLoader.load(Context, String, ImageTarget)
 * hands it the image as a Bitmap. Subclasses override onResourceReady (and call super).
 */
public class ImageTarget extends CustomTarget<Object> {

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
