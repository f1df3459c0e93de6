/*
 * Builds a row of equally sized ImageView dots inside a LinearLayout and highlights one of them.
 * setCount stores the number of dots and creates them. setCurrentIndex then paints the chosen dot
 * with the white point drawable and every other dot with its own entry from unselectedResIds. The
 * dots list is shared state: once it holds dots, a later setCount changes count but leaves the
 * existing dots in place.
 */
package com.norsalix.game.colorfy.Layout.carouselView;

import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.framework.AppFramework;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CarouselIndicator {
    private List<ImageView> dots = new ArrayList<>();
    private List<Integer> unselectedResIds;
    private int count;
    private LinearLayout container;
    /**
     * Dot edge lengths in dp; createDots picks the tablet or phone value and converts it to
     * pixels.
     */
    public static int phoneDotSize = 6;
    public static int tabletDotSize = 9;

    public CarouselIndicator(LinearLayout container) {
        this.container = container;
    }

    /**
     * Creates count square dots with 5 dp on each side, so neighbouring 6 dp phone dots sit 10 dp
     * apart. It returns early if dots already exist, so it adds views to the container only once.
     */
    private void createDots() {
        if (dots.size() > 0) {
            Log.e("CarouseView Indicator", "not support init more than once ,so ignore this. you can change this method");
            return;
        }
        int dotSizeDp = CommonUtils.isTablet() ? tabletDotSize : phoneDotSize;
        int size = (int) CommonUtils.dpToPx(dotSizeDp);
        int margin = (int) CommonUtils.dpToPx(5);

        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(AppFramework.getContext());
            dots.add(imageView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            params.leftMargin = margin;
            imageView.setLayoutParams(params);
            this.container.addView(imageView);
        }
    }

    public void setCount(int count) {
        this.count = count;
        createDots();
    }

    /**
     * An index at or past the number of dots only logs. A negative index passes both checks and
     * leaves every dot in its unselected image.
     */
    public void setCurrentIndex(int index) {

        if (dots == null) {
            Log.e("CarouseView Indicator ", "you need set count first!");
            return;
        } else if (index >= dots.size()) {
            Log.e("CarouseView Indicator ", " Array out of bounds ");
            return;

        }

        // unselectedResIds must hold at least one entry per dot, since each position i reads its
        // own resource.
        if (unselectedResIds != null) {
            for (int i = 0; i < dots.size(); i++) {
                dots.get(i).setImageResource(i == index ? R.drawable.white_point : unselectedResIds.get(i));
            }
        } else {
            Log.e("CarouseView Indicator ", "you need set setUnselectedResIDList first!");
            return;
        }
    }
}
