package com.norsalix.game.colorfy.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video player for the guide pages: a VideoView with release(), which frees the player.
 */
public class TextureVideoView extends VideoView {

    public TextureVideoView(Context context) {
        super(context);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void release() {
        stopPlayback();
    }
}
