package com.brilelia.lib.foundation.network.volley.toolbox;

import android.graphics.Bitmap;

import com.brilelia.lib.foundation.network.volley.RequestQueue;
import com.brilelia.lib.foundation.network.volley.VolleyError;

/**
 * Image loading; hands on to Volley's ImageLoader.
 */
public class ImageLoader {

    private final com.android.volley.toolbox.ImageLoader loader;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        loader = new com.android.volley.toolbox.ImageLoader(queue, imageCache);
    }

    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight) {
        return new ImageContainer(loader.get(requestUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                listener.onResponse(new ImageContainer(response), isImmediate);
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                listener.onErrorResponse(new VolleyError(error));
            }
        }, maxWidth, maxHeight));
    }

    public interface ImageCache extends com.android.volley.toolbox.ImageLoader.ImageCache {
    }

    public interface ImageListener {
        void onResponse(ImageContainer response, boolean isImmediate);

        void onErrorResponse(VolleyError error);
    }

    public static class ImageContainer {
        private final com.android.volley.toolbox.ImageLoader.ImageContainer container;

        ImageContainer(com.android.volley.toolbox.ImageLoader.ImageContainer container) {
            this.container = container;
        }

        public Bitmap getBitmap() {
            return container.getBitmap();
        }

        public String getRequestUrl() {
            return container.getRequestUrl();
        }
    }
}
