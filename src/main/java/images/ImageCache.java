package images;

import com.bumptech.glide.Glide;
import com.telraren.eitvplay.EitvApplication;

/**
 * The images kept in memory by ImageLoader (Glide's memory cache).
 */
public class ImageCache {

    /** The system is short of memory: let go of the cached images */
    public static void trimMemory() {
        Glide.get(EitvApplication.getApplication()).clearMemory();
    }
}
