/*
 * Loads network images through a shared ImageLoader backed by an in-memory bitmap LRU cache,
 * delivering them either into an ImageView or to a callback. Callers obtain the single instance
 * from getInstance, and init must run first because it creates the cache and the loader on
 * MKNetwork's request queue. Each getImage call first rewrites URLs on one image host by appending
 * a size suffix. It then starts the load and checks the response's URL before using the bitmap.
 */
package com.brilelia.lib.foundation.network;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brilelia.lib.foundation.network.volley.VolleyError;
import com.brilelia.lib.foundation.network.volley.toolbox.BitmapLruCache;
import com.brilelia.lib.foundation.network.volley.toolbox.ImageLoader;

public class MKImage {

    /**
     * Created lazily by getInstance, so every caller shares the same cache and loader.
     */
    private static MKImage mInstance = null;

    /**
     * Holds the last bitmap delivered to an ImageResultListener and is overwritten on each
     * delivery.
     */
    private Bitmap bitmap;

    private BitmapLruCache imageCache;

    private ImageLoader mImageLoader;

    public interface onErrorListener{
        public void onError(VolleyError error);
    }

    public interface ImageResultListener {
        public void getBitmap(Bitmap bitmap);
    }

    /**
     * Chooses which resize suffix getImage appends; a null size leaves the URL untouched.
     */
    public enum ImageSize {
        SIZE_560, SIZE_250;
    }

    public static MKImage getInstance() {
        if(mInstance == null) {
            mInstance = new MKImage();
        }

        return mInstance;
    }

    /**
     * Sizes the cache from the app's memory class, which is in megabytes. With a memory class of
     * 64, cacheSize is 1024 * 1024 * 64 / 4 = 16,777,216. Calling init again replaces both the
     * cache and the loader, so cached bitmaps are dropped.
     */
    public void init(Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = activityManager.getMemoryClass();

        // Use a quarter of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 4;
        imageCache = new BitmapLruCache(cacheSize);
        mImageLoader = new ImageLoader(MKNetwork.getInstance().getRequestQueue(), imageCache);
    }

    /**
     * requestUrl must be non-null, because startsWith is called on it first. Failed loads end
     * silently here: onErrorResponse is empty, so the listener hears only about successes.
     */
    public void getImage(String requestUrl, ImageSize imageSize, final ImageResultListener imageResultListener){

        // Images on the own host are requested resized via URL parameters
        if(requestUrl.startsWith("http://img02.shop.example")&&imageSize!=null){
            if(imageSize ==ImageSize.SIZE_250){
                requestUrl = requestUrl + "@250w_250h_1c_0i_1o_90Q_1x.png";
            }else if(imageSize==ImageSize.SIZE_560){
                requestUrl = requestUrl + "@560w_560h_1c_0i_1o_90Q_1x.png";
            }
        }

        final String finalRequestUrl = requestUrl;

        mImageLoader.get(requestUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A response with no bitmap, or one for a different URL, is ignored rather than
                // passed on.
                if(response.getBitmap() !=null && (finalRequestUrl== null || finalRequestUrl.equals(response.getRequestUrl()))) {
                    bitmap = response.getBitmap();
                    imageResultListener.getBitmap(bitmap);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, 0, 0);
    }

    /**
     * Behaves like the four-argument form with no error listener, so load failures are dropped.
     */
    public void getImage(String requestUrl, MKImage.ImageSize imageSize, final ImageView imageView){
        getImage(requestUrl, imageSize, imageView, null);
    }

    public void getImage(String requestUrl, MKImage.ImageSize imageSize, final ImageView imageView, final onErrorListener errorLis){

        if(requestUrl.startsWith("http://img02.shop.example")&&imageSize!=null){
            if(imageSize ==ImageSize.SIZE_250){
                requestUrl = requestUrl + "@250w_250h_1c_0i_1o_90Q_1x.png";
            }else if(imageSize==ImageSize.SIZE_560){
                requestUrl = requestUrl + "@560w_560h_1c_0i_1o_90Q_1x.png";
            }
        }

        // The tag records which URL the view currently expects. A later call on the same view
        // overwrites it. Example: a view is bound to A and then to B; when A's bitmap arrives, the
        // tag is B, so A is not shown.
        imageView.setTag(requestUrl);
        mImageLoader.get(requestUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null){
                    if(errorLis != null){
                        errorLis.onError(error);
                    }
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if(response.getBitmap() !=null){
                    // Skip bitmaps for a URL the view no longer shows
                    String url = (String)imageView.getTag();
                    // A view whose tag was cleared to null accepts any bitmap.
                    if(url == null || url.equals(response.getRequestUrl())) {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                }
            }
        }, 0, 0);
    }
}
