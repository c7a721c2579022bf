/*
 * Image view that, as soon as it is constructed, sets the loading animation drawable as its
 * background and starts it, so it animates with no call from its user. Each constructor runs that
 * setup.
 */
package cn.galdedex.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.galdedex.R;

public class ImgaeAnitionView extends ImageView {

    public ImgaeAnitionView(Context context) {
        super(context);
        initAnition();
    }

    public ImgaeAnitionView(Context context, AttributeSet attrs) {
        // Delegates to the three-argument constructor, which already calls initAnition, so with
        // attributes the background is set and started twice.
        this(context, attrs, 0);
        initAnition();
    }

    public ImgaeAnitionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnition();
    }

    private void initAnition() {
        setBackgroundResource(R.drawable.loading_animation);
        // The cast assumes the loading_animation resource is a frame animation.
        AnimationDrawable animationDrawable = (AnimationDrawable) getBackground();
        animationDrawable.start();
    }

}
