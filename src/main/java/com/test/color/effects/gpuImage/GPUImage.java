package com.test.color.effects.gpuImage;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Applies a filter to a bitmap. The filter runs on the CPU, so the result is the same on every
 * device and under a test host.
 */
public class GPUImage {
    private GPUImageLookupFilter filter;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    /**
     * Returns a new bitmap; the source is left as it was.
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.apply(bitmap);
    }
}
