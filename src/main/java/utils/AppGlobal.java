/*
 * Hands the URL to Glide bound to the given context; Glide loads asynchronously, with no
 * placeholder or error image set here.
 */
package utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading shared by the screens that show channel logos.
 */
public final class AppGlobal {

    public static void loadImage(String url, ImageView view, Context context) {
        Glide.with(context).load(url).into(view);
    }
}
