package com.norsalix.game.colorfy;

import com.bongolight.pixelcoloring.R;

/**
 * Resource ids looked up by name at run time.
 */
public class AppResources {

    /**
     * Badge drawables of the picture cell, one static int per heart type
     * (ItemBase reads the field named by FeatureConfig.getHeartType()).
     */
    public static class BadgeResources {
        public static int big_heart = R.drawable.big_heart;
    }
}
