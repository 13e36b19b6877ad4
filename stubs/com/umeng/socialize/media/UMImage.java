// Stand-in for the Umeng social SDK (sign-in and share service): an image to share.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
    private final Bitmap mBitmap;

    public UMImage(Context context, Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public String toString() {
        return mBitmap == null ? "no bitmap" : "bitmap " + mBitmap.getWidth() + "x" + mBitmap.getHeight();
    }
}
