package com.dalmevex.stplayer.Utility;

import android.content.Context;
import android.widget.ImageView;

import com.dalmevex.stplayer.R;
import com.squareup.picasso.Picasso;

public class ImageLoading {

    /**
     * Loads the image at url into the view, decoded to 300x300; the placeholder shows while loading
     * and when loading fails.
     */
    public static void loadImageInto(Context context, String url, ImageView imageView) {
        Picasso.with(context).load(url).placeholder(R.drawable.placeholder_iocn).error(R.drawable.placeholder_iocn).resize(300, 300).into(imageView);
    }
}
