// Stand-in for com.youth.banner (ImageLoader): loads one banner image into its ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    /** Called by Banner.start() once for each image given to setImages. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
