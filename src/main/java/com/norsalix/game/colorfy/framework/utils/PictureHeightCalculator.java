/*
 * Scales the screen height by the ratio of two dimension resources, multiplying before dividing so
 * integer division loses little: a 1920 px screen with dimens 600 and 1280 gives 900.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;

import com.bongolight.pixelcoloring.R;

public class PictureHeightCalculator {

    public static int getPictureHeight() {
        int screenHeight = CommonUtils.getScreenHeight();
        return screenHeight * getDimenPixelSize(R.dimen.record_activity_picture_height) / getDimenPixelSize(R.dimen.record_activity_design_height);
    }

    private static int getDimenPixelSize(int resId) {
        Context context = com.ihs.app.framework.AppFramework.getContext();
        return context.getResources().getDimensionPixelSize(resId);
    }
}
