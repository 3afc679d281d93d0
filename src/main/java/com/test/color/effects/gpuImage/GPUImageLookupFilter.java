/*
 * Recolours a bitmap through a lookup table image. setBitmap copies the table's pixels into a flat
 * array and derives the tile size from its width, so it must run before apply, which reads both
 * fields. apply then reads every source pixel, finds its cell in two tiles chosen by blue through
 * cell, and mixes the two table colours channel by channel with blend into a new ARGB_8888 bitmap.
 */
package com.test.color.effects.gpuImage;

import android.graphics.Bitmap;

/**
 * Maps each pixel through a 512x512 lookup image of 8x8 tiles of 64x64: the blue level (0-63)
 * picks the tile, between the two nearest tiles, red picks the column and green the row inside
 * the tile. Alpha stays.
 */
public class GPUImageLookupFilter {
    private int[] lookup;
    private int tileSize;

    public void setBitmap(Bitmap bitmap) {
        // One eighth of the width: a 512-wide table gives 64, so apply works with 63 as its top
        // level.
        tileSize = bitmap.getWidth() / 8;
        lookup = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(lookup, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Largest index inside a tile. Example: blue 128 gives 128 * 63 / 255 = 31.62, so blue1 is
        // 31, blue2 is 32 and mix is 0.62; a whole level makes floor and ceil equal and mix 0.
        int levels = tileSize - 1;
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            float blue = (color & 0xFF) * levels / 255f;
            int blue1 = (int) Math.floor(blue);
            int blue2 = (int) Math.ceil(blue);
            // Red and green are rounded to the nearest cell, not interpolated; only blue is
            // blended.
            int x = Math.round(((color >> 16) & 0xFF) * levels / 255f);
            int y = Math.round(((color >> 8) & 0xFF) * levels / 255f);
            int color1 = lookup[cell(blue1, x, y)];
            int color2 = lookup[cell(blue2, x, y)];
            float mix = blue - blue1;
            pixels[i] = (color & 0xFF000000)
                    | blend(color1, color2, 16, mix) << 16
                    | blend(color1, color2, 8, mix) << 8
                    | blend(color1, color2, 0, mix);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private int cell(int blue, int x, int y) {
        // The tile number splits into a tile row (blue / 8) and tile column (blue % 8), and the
        // row stride is tileSize * 8, the table width. Example with 64: blue 31, x 10, y 5 gives
        // row 197, column 458, index 197 * 512 + 458 = 101322.
        int row = (blue / 8) * tileSize + y;
        int column = (blue % 8) * tileSize + x;
        return row * tileSize * 8 + column;
    }

    private static int blend(int color1, int color2, int shift, float mix) {
        int a = (color1 >> shift) & 0xFF;
        int b = (color2 >> shift) & 0xFF;
        return Math.round(a + (b - a) * mix);
    }
}
