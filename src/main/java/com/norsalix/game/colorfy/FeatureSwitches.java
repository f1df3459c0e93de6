package com.norsalix.game.colorfy;

import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.ads.EventLogger;

/**
 * Feature switches read from config Application/FeatureSwitch/*; an absent key gives the default.
 */
public class FeatureSwitches {

    /**
     * Event upload to the ES log server: EventLogger's own switch.
     */
    public static boolean isEsEnabled() {
        return EventLogger.isEnabled();
    }

    /**
     * The introduction dialog on the first MainActivity start.
     */
    public static boolean isIntroductionEnabled() {
        return ConfigManager.getBoolean(true, "Application", "FeatureSwitch", "IntroductionEnable");
    }

    /**
     * Firebase analytics events.
     */
    public static boolean isAnalyticsEnabled() {
        return ConfigManager.getBoolean(true, "Application", "FeatureSwitch", "AnalyticsEnable");
    }

    /**
     * The check animation when a colour is completed.
     */
    public static boolean isColorCompleteEffectEnabled() {
        return ConfigManager.getBoolean(true, "Application", "FeatureSwitch", "SwitchFour");
    }

    /**
     * An extra long-press ripple on the first drag event.
     */
    public static boolean isLongPressEffectEnabled() {
        return ConfigManager.getBoolean(false, "Application", "FeatureSwitch", "SwitchFive");
    }
}
