/*
 * Static helpers start the app's activities. The drawing and record launchers put the picture id
 * under "PICTURE_ID" and the source's enum name under SHOW_SOURCE_KEY. They add the extra string
 * under SHOW_SOURCE_EXTRA_KEY only when it is non-empty.
 */
package com.norsalix.game.colorfy.activities.activitytools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.RecordActivity;
import com.norsalix.game.colorfy.activities.SplashActivity;
import com.norsalix.game.colorfy.core.PaintingPicture;

public class StartActivity {
    public static final String SHOW_SOURCE_KEY = "show_draw_source";
    public static final String SHOW_SOURCE_EXTRA_KEY = "show_draw_source_extra";

    /**
     * pp and source must be non-null. The source travels as its enum name, such as
     * "HOME_CATEGORY", not in the getSourceString form.
     */
    public static void showDrawingActivity(Context context, PaintingPicture pp, ShowDrawingActivitySource source) {
        Intent launch = new Intent(context, DrawingActivity.class);
        launch.putExtra("PICTURE_ID", pp.getId());
        launch.putExtra(SHOW_SOURCE_KEY, source.getSource().toString());
        if (source.hasExtra()) {
            launch.putExtra(SHOW_SOURCE_EXTRA_KEY, source.getExtra());
        }
        context.startActivity(launch);
    }

    public static void showMainActivity(Context context) {
        Intent launch = new Intent(context, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task and leaves MainActivity as
        // its only activity, so back does not return to the caller. NEW_TASK also lets a
        // non-activity context start it.
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launch);
    }

    /**
     * Same extras as showDrawingActivity, but the id is passed as a string instead of being taken
     * from a PaintingPicture.
     */
    public static void showRecordActivity(Context context, String id, ShowDrawingActivitySource source) {
        Intent launch = new Intent(context, RecordActivity.class);
        launch.putExtra("PICTURE_ID", id);
        launch.putExtra(SHOW_SOURCE_KEY, source.getSource().toString());
        if (source.hasExtra()) {
            launch.putExtra(SHOW_SOURCE_EXTRA_KEY, source.getExtra());
        }
        context.startActivity(launch);
    }

    public static void showSplashActivity(Context context) {
        Intent launch = new Intent(context, SplashActivity.class);
        context.startActivity(launch);
    }

    /**
     * Pairs a Source with an optional extra string that may be null or empty. The extra can be
     * replaced after construction through setExtra.
     */
    public static class ShowDrawingActivitySource {
        public enum Source {
            FREE_PICTURE,
            HOME_CATEGORY,
            CATEGORY_ALL_PICTURE,
            MY_ART_SOURCE,
            REFRESH_MAIN,
        }

        private Source mSource;

        private String mExtra;

        public ShowDrawingActivitySource(Source source, String extra) {
            mSource = source;
            mExtra = extra;
        }

        public String getExtra() {
            return mExtra;
        }

        public Source getSource() {
            return mSource;
        }

        /**
         * CATEGORY_ALL_PICTURE and HOME_CATEGORY append the extra: HOME_CATEGORY with "Animals"
         * gives "Home_Animals", and a null extra gives "Home_null". The other sources map to fixed
         * strings, and an unlisted source would give "".
         */
        public String getSourceString() {
            String value = "";
            switch (mSource) {
                case CATEGORY_ALL_PICTURE:
                    value = "Category_" + mExtra;
                    break;
                case MY_ART_SOURCE:
                    value = "myArt";

                    break;
                case HOME_CATEGORY:
                    value = "Home_" + mExtra;
                    break;
                case FREE_PICTURE:
                    value = "carousel_reward";
                    break;
                case REFRESH_MAIN:
                    value = "refresh_main";
                    break;
                default:
                    break;
            }
            return value;
        }

        /**
         * Null and empty both count as no extra, so the launchers leave out SHOW_SOURCE_EXTRA_KEY
         * in either case.
         */
        public boolean hasExtra() {
            return !TextUtils.isEmpty(mExtra);
        }

        public void setExtra(String extra) {
            mExtra = extra;
        }
    }
}
