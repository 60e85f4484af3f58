/*
 * Stand-in for android-gif-drawable's GifImageView: the library's native decoder is built for
 * Android and fails to load on this JVM as soon as an image is set. An ImageView; the callers load
 * their gifs into it with Glide, whose GifDrawable animates itself.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
