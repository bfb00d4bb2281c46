package com.lorbefen.mall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import com.brilelia.lib.business.order.comment.MKOrderComment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * The photo file of one slot (0-4) of one comment: the camera writes it, compressPhoto/saveBitmap
 * shrink it in place, and the path is then added to the comment.
 */
public class CommentPhotoHelper implements Serializable {

    /**
     * Widest photo kept, in pixels.
     */
    private static final int MAX_WIDTH = 1080;

    private final MKOrderComment comment;
    private final String path;

    public CommentPhotoHelper(MKOrderComment comment, int photoPosition) {
        this.comment = comment;
        this.path = getCommentPhotoPath(comment, photoPosition);
    }

    /**
     * Built from the order, item and sku uids plus the slot, so retaking a slot overwrites the
     * same file.
     */
    public static String getCommentPhotoPath(MKOrderComment comment, int photoPosition) {
        return Environment.getExternalStorageDirectory() + "/shopapp/comment/" + comment.getOrder_uid()
                + "_" + comment.getItem_uid() + "_" + comment.getSku_uid() + "_" + photoPosition + ".jpg";
    }

    public String getCommentPhotoPath() {
        return path;
    }

    public File getCommentPhotoFile() {
        File file = new File(path);
        // Creates the folder so the file can be written; does nothing when it exists, and its
        // result is not checked.
        file.getParentFile().mkdirs();
        return file;
    }

    /** The captured photo, scaled down to at most MAX_WIDTH wide. */
    public Bitmap compressPhoto() {
        return compressPhoto(path, MAX_WIDTH);
    }

    /** The photo at path decoded about width px wide (never wider than the file); null if unreadable. */
    public static Bitmap compressPhoto(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file leaves no width.
        if (options.outWidth <= 0) return null;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved image is still at least width wide, so the
        // decode never falls below width. 4000 px at 1080: 2000 ≥ 1080 gives 2, 1000 < 1080 stops,
        // so about 2000 px are decoded.
        while (options.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Never scales up: an image already within width is returned as decoded.
        if (bitmap == null || bitmap.getWidth() <= width) return bitmap;
        // Keeps the aspect ratio: 2000×1500 at 1080 gives 1080×810.
        return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
    }

    /**
     * Writes the bitmap as JPEG over the photo file in the background; once saved, adds the path
     * to the comment on done's thread and sends done an empty message (nothing if it failed).
     */
    public void saveBitmap(final Bitmap bitmap, final Handler done) {
        // Compressing and writing run off the calling thread; done's looper does the rest.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved = false;
                if (bitmap != null) {
                    try (OutputStream out = new FileOutputStream(getCommentPhotoFile())) {
                        // JPEG quality 80 of 100; the file is replaced, not appended to.
                        saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } catch (Exception ignored) {
                    }
                }
                // On failure neither the comment nor done hears anything, so done gets no message.
                if (!saved) return;
                done.post(new Runnable() {
                    @Override
                    public void run() {
                        // Added on done's thread before the message, so the handler already finds
                        // the path in the comment.
                        comment.addPhoto(path);
                        done.sendEmptyMessage(0);
                    }
                });
            }
        }).start();
    }
}
