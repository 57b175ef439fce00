// Stand-in for the image-loading library the code was written against (a fork of
// Universal Image Loader whose option members no served version has): the load callbacks,
// empty until overridden.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Unlike Universal Image Loader's, lacks onLoadingStarted and onLoadingCancelled.
 */
public class SimpleImageLoadingListener {

    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }
}
