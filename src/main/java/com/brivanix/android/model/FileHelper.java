/*
 * Picks PNG only when the text after the last dot is exactly lowercase png; any other name,
 * including one with no dot, gets JPEG.
 */
package com.brivanix.android.model;

import android.graphics.Bitmap;

public class FileHelper {

    public static Bitmap.CompressFormat getCompressFormat(String fileName) {
        return (fileName.substring(fileName.lastIndexOf(".") + 1).equals("png")) ?
                Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }
}
