// Stands in for com.lqr.ninegridimageview.LQRNineGridImageViewAdapter (LQRNineGridImageView
// library): shows one datum of the grid in its ImageView.
package com.lqr.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

public abstract class LQRNineGridImageViewAdapter<T> {
    public abstract void onDisplayImage(Context context, ImageView imageView, T t);
}
