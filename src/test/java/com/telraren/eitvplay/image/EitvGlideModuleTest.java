package com.telraren.eitvplay.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.telraren.eitvplay.EitvApplication;

import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;

import images.ImageLoadCallback;
import images.ImageLoader;
import standin.StandInTest;

/**
 * Loads one image through ImageLoader from the test server, then inspects Glide's registry to
 * check that the app's Glide module replaces the default URL loader with OkHttp's and registers
 * its own ByteBuffer rewinder. Glide is torn down before each test, so the module is applied
 * afresh to the current Application.
 */
public class EitvGlideModuleTest extends StandInTest {

    /** Glide is a process-wide singleton; Robolectric makes a new Application per test. */
    @Before
    public void freshGlide() {
        Glide.tearDown();
    }

    @Test
    public void imagesLoadThroughTheRegisteredModule() {
        EitvApplication app = EitvApplication.getApplication();
        ImageView view = new ImageView(app);
        // A one-element array, so the anonymous callback can write back the data source it is told
        // about.
        DataSource[] origin = new DataSource[1];
        String url = server.url() + "channels/c1/retrieve?format=thumb";

        ImageLoader.load(app, url, new ImageLoadCallback(app, view, null) {
            @Override
            public void onLoadComplete(Object resource, DataSource source) {
                origin[0] = source;
                // super still runs, so the image reaches the view the await below waits on.
                super.onLoadComplete(resource, source);
            }
        });
        await(() -> view.getDrawable() != null);

        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        // REMOTE shows the image was fetched over the network rather than from a cache, which the
        // fresh Glide allows.
        assertEquals(DataSource.REMOTE, origin[0]);
        assertTrue(server.requests().contains("GET /channels/c1/retrieve?format=thumb"));

        Registry registry = Glide.get(app).getRegistry();
        boolean okHttp = false;
        for (ModelLoader<GlideUrl, ?> loader : registry.getModelLoaders(new GlideUrl(url))) {
            okHttp |= loader instanceof OkHttpUrlLoader;
            // No loader for a GlideUrl may be the default HttpGlideUrlLoader, matched here by
            // class name suffix.
            assertFalse(loader.getClass().getName().endsWith("HttpGlideUrlLoader"));
        }
        // At least one loader must be OkHttp's.
        assertTrue(okHttp);
        // The rewinder for a ByteBuffer must be this package's ByteBufferRewinder, not Glide's
        // own.
        assertTrue(registry.getRewinder(ByteBuffer.allocate(4)) instanceof ByteBufferRewinder);
    }
}
