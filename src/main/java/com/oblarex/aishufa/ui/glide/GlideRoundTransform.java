/*
 * The three identity methods agree: equality, hash and disk-cache key all depend only on the class
 * and the pixel radius. Two instances with the same radius therefore share Glide's cached results.
 */
package com.oblarex.aishufa.ui.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Centre-crops the image to the target size and rounds its corners by the given radius in dp.
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final byte[] ID_BYTES = GlideRoundTransform.class.getName().getBytes(StandardCharsets.UTF_8);

    private final int radius;

    public GlideRoundTransform(int dp) {
        // The radius is fixed in pixels at construction from the system density. For example, 8 dp
        // at density 2.75 gives Math.round(22.0) = 22 px.
        radius = Math.round(Resources.getSystem().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Cropping first puts the corners on the final bounds; rounding before the crop would let
        // the crop cut them off.
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, cropped, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return GlideRoundTransform.class.getName().hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Integer.BYTES is 4, written big-endian, so the key changes with the radius.
        messageDigest.update(ByteBuffer.allocate(Integer.BYTES).putInt(radius).array());
    }
}
