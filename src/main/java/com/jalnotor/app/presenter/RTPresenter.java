package com.jalnotor.app.presenter;

import android.content.Context;
import android.view.TextureView;

/**
 * The drone's video. Its stream comes from the drone's camera, outside this app.
 */
public class RTPresenter {

    private final Context context;
    private TextureView textureViewLeft;

    public RTPresenter(Context context) {
        this.context = context;
    }

    public void setTextureViewLeft(TextureView textureView) {
        textureViewLeft = textureView;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
