/*
 * Gathers the game's feature switches, most of which return fixed values; only getColorMode
 * consults remote config, through AutopilotHelper under TopicIds.topicId with the LifeTime policy.
 */
package com.norsalix.game.colorfy.framework.autopilot;

public class FeatureConfig {

    public static String plistPositionChangedEvent = "plist_position_changed";

    public static int getPageCount(){
        return 2;
    }

    public static String getHeartType(){
        return "big_heart";

    }

    /**
     * Because isGrayPictureForced returns true, GRAY_PICTURE comes back before any remote lookup.
     * Without forcing, "color" maps to ALL_COLOR, "preview" maps to
     * BUTTON_PRESS_SHOW_COLOR_PICTURE, and "gray" or any other string keeps GRAY_PICTURE.
     */
    public static ColorMode getColorMode(){

        if(isGrayPictureForced()){
            return ColorMode.GRAY_PICTURE;
        }
        ColorMode mode = ColorMode.GRAY_PICTURE;

        // LifeTime means the value is fetched once per process and then reused on every later
        // call.
        String param = AutopilotHelper.getInstance().getConfig(TopicIds.topicId, "color_contrast", "gray", AutopilotHelper.CachePolicy.LifeTime);

        switch (param){
            case "gray":
                break;

            case "color":
                mode = ColorMode.ALL_COLOR;

                break;

            case "preview":
                mode = ColorMode.BUTTON_PRESS_SHOW_COLOR_PICTURE;

                break;

        }

        return mode;

    }

    public static boolean isButtonPressColorMode(){
        return getColorMode() == ColorMode.BUTTON_PRESS_SHOW_COLOR_PICTURE;

    }

    private static String sandBoxEnableKey = "sand_box_enable";

    public static enum ColorMode{
        ALL_COLOR,
        BUTTON_PRESS_SHOW_COLOR_PICTURE,
        GRAY_PICTURE

    }

    enum SandBoxMode {
        NO_SAND_BOX("no sandbox"),
        SINGLE_CLICK("single click"),
        DOUBLE_CLICK("double click");

        String label;

        SandBoxMode(String label) {
            this.label = label;
        }
    }

    /**
     * Returns NO_SAND_BOX, so isSandBoxEnabled and isDoubleClickSandBox both yield false.
     */
    public static SandBoxMode getSandBoxMode(){
        SandBoxMode sandBoxMode = SandBoxMode.NO_SAND_BOX;

        return sandBoxMode;
    }

    public static boolean isSandBoxEnabled(){

        return getSandBoxMode() != SandBoxMode.NO_SAND_BOX;
    }

    public static boolean isDoubleClickSandBox(){
        return getSandBoxMode() == SandBoxMode.DOUBLE_CLICK;
    }

    public static boolean isGuideEnabled(){
        return true;

    }

    public static boolean isGrayPictureForced(){
        return true;

    }

    public static int getPreviewCount(){
        return 20;

    }

}
