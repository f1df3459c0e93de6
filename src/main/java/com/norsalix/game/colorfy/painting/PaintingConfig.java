/*
 * Static accessors for painting settings. Texts, rates, radius and intervals come from
 * ConfigManager under the Application path with a built-in default. Flags and prop counters are
 * persisted through SharedPrefs. An Autopilot value selects the grid-trigger key. Prop type and
 * double rewards are drawn at random, weighted by configured rates. shouldTriggerGrid compares a
 * level with a per-grid threshold read from a configured list and advances a stored per-grid
 * counter each time it fires. No state is kept in the class besides the separator.
 */
package com.norsalix.game.colorfy.painting;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.framework.AppFramework;
import com.ihs.commons.config.ConfigManager;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;
import com.norsalix.game.colorfy.painting.helper.ItemType;

import java.util.List;

public class PaintingConfig {

    /**
     * Joins the trigger-count key and the grid id into the per-grid SharedPrefs key.
     */
    private static String separator = "_";

    /**
     * Each text getter passes its English default first, followed by the Application/Description
     * path and the key.
     */
    public static String getDrawBombTipButton ( ){
        return ConfigManager.getString("I Got It", "Application", "Description", "Draw_Bomb_Tip_Button");
    }

    public static String getDrawBucketTipTitle(){
        return ConfigManager.getString("HELPFUL TIP", "Application", "Description", "Draw_Bucket_Tip_Title");
    }

    public static String getDrawBucketTipContent (){
        return ConfigManager.getString("Fill the complex color area with a bucket", "Application", "Description", "Draw_Bucket_Tip_Content");
    }

    public static String getDrawBucketTipButton ( ){
        return ConfigManager.getString("I Got It", "Application", "Description", "Draw_Bucket_Tip_Button");
    }


    /**
     * These defaults come from localized string resources, so AppFramework's context must be
     * available.
     */
    public static String getDrawCompleteGoodTitle(){
        return ConfigManager.getString(AppFramework.getContext().getResources().getString(R.string.draw_complete_good_title), "Application", "Description", "Draw_Complete_Good_Title");
    }

    public static String getDrawCompleteGoodContent (){
        return ConfigManager.getString(AppFramework.getContext().getResources().getString(R.string.draw_complete_good_content), "Application", "Description", "Draw_Complete_Good_Content");
    }

    public static String getDrawCompleteGoodButton ( ){
        return ConfigManager.getString(AppFramework.getContext().getResources().getString(R.string.draw_complete_good_button), "Application", "Description", "Draw_Complete_Good_Button");
    }


    public static String getDrawCompleteMagnificentTitle(){
        return ConfigManager.getString(AppFramework.getContext().getResources().getString(R.string.draw_complete_magnificent_title), "Application", "Description", "Draw_Complete_Magnificent_Title");
    }

    public static String getDrawCompleteMagnificentContent (){
        return ConfigManager.getString(AppFramework.getContext().getResources().getString(R.string.draw_complete_magnificent_content), "Application", "Description", "Draw_Complete_Magnificent_Content");
    }

    public static String getDrawCompleteMagnificentButton ( ){
        return ConfigManager.getString(AppFramework.getContext().getResources().getString(R.string.draw_complete_magnificent_button), "Application", "Description", "Draw_Complete_Magnificent_Button");
    }



    /**
     * Bonus requires the grid trigger to be on and sandbox mode to be off.
     */
    public static boolean isBonusEnabled() {
        return isGridTriggerEnabled() && !FeatureConfig.isSandBoxEnabled();
    }

    /**
     * Reads false until setPictureFirstObtain stores a value.
     */
    public static boolean isFirstPictureObtain() {
        return SharedPrefs.getBoolean("is_user_first_obtain_picture", false);
    }

    /**
     * Bomb and bucket counters live in separate preference files and read 0 when unset.
     */
    public static int getTotalBombCount() {
        return SharedPrefs.getIntFromFile("picture_bomb_count_file", "total_bomb_count_key", 0);
    }

    public static int getTotalBombUsed() {
        return SharedPrefs.getIntFromFile("picture_bomb_count_file", "total_bomb_used_count", 0);
    }

    public static int getTotalBucketCount() {
        return SharedPrefs.getIntFromFile("picture_bucket_count_file", "total_bucket_count_key", 0);
    }

    public static int getTotalBucketUsed() {
        return SharedPrefs.getIntFromFile("picture_bucket_count_file", "total_bucket_used_count", 0);
    }

    public static void logPictureStart() {
        AutopilotHelper.logAppEvent("picture_start");
    }

    /**
     * With the default rates 40 and 40 this gives 0.5. The 1.0 factor forces floating-point
     * division. If both rates are configured as 0, the result is NaN, and randomProp then always
     * picks Bucket.
     */
    private static double getBombProbability() {
        return 1.0 * getBombAppearRate() / (getBombAppearRate() + getBucketAppearRate());
    }

    private static int getBombAppearRate() {
        return ConfigManager.getInteger(40, "Application", "bomb_appear_rate");
    }

    private static int getBucketAppearRate() {
        return ConfigManager.getInteger(40, "Application", "bucket_appear_rate");
    }

    /**
     * Same weighting as the bomb probability; the defaults 200 and 200 give 0.5.
     */
    private static double getDoubleRewardProbability() {
        return 1.0 * getDoubleRewardRate() / (getDoubleRewardRate() + getCommonRewardRate());
    }

    private static int getDoubleRewardRate() {
        return ConfigManager.getInteger(200, "Application", "double_reward_probability");
    }

    private static int getCommonRewardRate() {
        return ConfigManager.getInteger(200, "Application", "common_reward_probability");
    }

    /**
     * The list is read under whichever key Autopilot currently returns.
     */
    private static List<?> getGridNumberList() {
        return ConfigManager.getList("Application", getGridNumberKey());
    }

    /**
     * Any type other than Bomb uses the bucket flag.
     */
    public static void setFirstClickProp(ItemType type, boolean value) {
        SharedPrefs.putBoolean((type == ItemType.Bomb ? "is_first_click_props_bomb" : "is_first_click_props_bucket"), value);
    }

    public static void setPictureFirstObtain(boolean value) {
        SharedPrefs.putBoolean("is_user_first_obtain_picture", value);
    }

    /**
     * The trigger is off only when Autopilot yields its own fallback key; any other key enables
     * it.
     */
    public static boolean isGridTriggerEnabled() {
        String gridNumberKey = getGridNumberKey();
        return !"event_trigger_grid_number0".equals(gridNumberKey);
    }

    /**
     * Reads true until setFirstClickProp stores false for that type.
     */
    public static boolean isFirstClickProp(ItemType type) {
        return SharedPrefs.getBoolean((type == ItemType.Bomb ? "is_first_click_props_bomb" : "is_first_click_props_bucket"), true);
    }

    public static boolean shouldTriggerGrid(String gridId, int level) {
        int count = SharedPrefs.getInt("event_trigger_grid_number" + separator + gridId, 0);
        // Clamped so thresholds beyond the third list entry are never read; later triggers keep
        // using that entry.
        if (count > 2){
            count = 2;
        }
        int plistNumber = 200;
        // In debug builds a missing list, a list shorter than count+1, or a non-Integer entry
        // throws here; release builds keep the 200 threshold instead.
        if (AppFramework.isDebug){
            plistNumber = (int)getGridNumberList().get(count);
        }else {
            try {
                plistNumber = (int)getGridNumberList().get(count);
            }catch (Exception e){
                // keep the default threshold
            }
        }

        ReportLogger.log("Autopilot_props" , "plistNumber = " + plistNumber);
        // Example: with stored count 0, list [10, 20, 30] and level 15, threshold 10 fires and
        // stores 1; the next call reads 20 and returns false at level 15.
        if (plistNumber <= level) {
            SharedPrefs.putInt("event_trigger_grid_number"+separator+gridId, count + 1);
            return  true;
        } else {
            return false;
        }
    }

    /**
     * Reads true until markBombAndBucketObtained stores false.
     */
    public static boolean isBombAndBucketFirstObtain() {
        return SharedPrefs.getBoolean("Bomb_And_Bucket_Props_Is_First_Obtain", true);
    }

    public static void markBombAndBucketObtained() {
        SharedPrefs.putBoolean("Bomb_And_Bucket_Props_Is_First_Obtain", false);
    }

    /**
     * Math.random returns a value in [0, 1), so a probability of 0.5 selects Bomb on about half
     * the calls.
     */
    public static ItemType randomProp() {
        boolean isBomb = Math.random() <= getBombProbability();
        return isBomb ? ItemType.Bomb : ItemType.Bucket;
    }

    public static int getBombRadius() {
        return ConfigManager.getInteger(5, "Application", "bomb_radius");
    }

    public static boolean rollDoubleReward() {
        boolean shouldDoubleReward = Math.random() <= getDoubleRewardProbability();
        return shouldDoubleReward;
    }

    /**
     * Autopilot is queried with the LifeTime cache policy; its fallback key turns the grid trigger
     * off.
     */
    public static String getGridNumberKey() {
        return AutopilotHelper.getInstance().getConfig("topic-1539956324892-787", "event_trigger_grid_number", "event_trigger_grid_number0",
                AutopilotHelper.CachePolicy.LifeTime);
    }

    public static int getToolsJitterInterval() {
        return ConfigManager.getInteger(120, "Application", "tools_jitter_interval");
    }

    public static int getToolsJitterIntervalDisabled() {
        return ConfigManager.getInteger(10000, "Application", "tools_jitter_interval_no_use");
    }

    /**
     * Only the exact text "bomb" selects Bomb; the default "bucket" or any other value selects
     * Bucket.
     */
    public static ItemType getFirstRewardTool() {
        String rewardTool = ConfigManager.getString("bucket", "Application", "first_reward_tools");
        return "bomb".equals(rewardTool) ? ItemType.Bomb : ItemType.Bucket;
    }

    /**
     * Reward dialog texts: single versions offer Collect, and double versions add a Double button;
     * the bomb and bucket variants use separate keys.
     */
    public static String getDrawBombGiveSingleTitle() {
        return ConfigManager.getString("Congratulations!", "Application", "Description", "Draw_Bomb_Give_Single_H1");
    }

    public static String getDrawBombGiveSingleContent(){
        return ConfigManager.getString("Lucky! You got a reward bomb!",  "Application", "Description" , "Draw_Bomb_Give_Single_Content");
    }

    public static String getDrawBombGiveSingleButton(){
        return ConfigManager.getString("Collect",  "Application", "Description" ,"Draw_Bomb_Give_Single_Button" );
    }

    public static String getDrawBombGiveDoubleTitle() {
        return ConfigManager.getString("Congratulations!", "Application", "Description", "Draw_Bomb_Give_Double_H1");
    }

    public static String getDrawBombGiveDoubleContent(){
        return ConfigManager.getString("Collect now or watch another video to double your rewards.",  "Application", "Description" , "Draw_Bomb_Give_Double_Content");
    }

    public static String getDrawBombGiveDoubleCollect(){
        return ConfigManager.getString("Collect",  "Application", "Description" , "Draw_Bomb_Give_Double_Button_Collect");
    }
    public static String getDrawBombGiveDoubleButton(){
        return ConfigManager.getString("Double",  "Application", "Description" , "Draw_Bomb_Give_Double_Button_Double");
    }

    public static String getDrawBucketGiveSingleTitle() {
        return ConfigManager.getString("Congratulations!", "Application", "Description", "Draw_Bucket_Give_Single_H1");
    }

    public static String getDrawBucketGiveDoubleTitle() {
        return ConfigManager.getString("Congratulations!", "Application", "Description", "Draw_Bucket_Give_Double_H1");
    }

    public static String getDrawBucketGiveSingleContent(){
        return ConfigManager.getString("Lucky! You got a reward Bucket!",  "Application", "Description" , "Draw_Bucket_Give_Single_Content");
    }

    public static String getDrawBucketGiveSingleButton(){
        return ConfigManager.getString("Collect",  "Application", "Description" ,"Draw_Bucket_Give_Single_Button" );
    }

    public static String getDrawBucketGiveDoubleContent(){
        return ConfigManager.getString("Collect now or watch another video to double your rewards.",  "Application", "Description" , "Draw_Bucket_Give_Double_Content");
    }

    public static String getDrawBucketGiveDoubleCollect(){
        return ConfigManager.getString("Collect",  "Application", "Description" , "Draw_Bucket_Give_Double_Button_Collect");
    }
    public static String getDrawBucketGiveDoubleButton(){
        return ConfigManager.getString("Double",  "Application", "Description" , "Draw_Bucket_Give_Double_Button_Double");
    }

    public static String getDrawBombTipTitle (){
        return ConfigManager.getString("HELPFUL TIP", "Application", "Description", "Draw_Bomb_Tip_Title");
    }

    public static String getDrawBombTipContent (){
        return ConfigManager.getString("Fill the complex color area with a bomb", "Application", "Description", "Draw_Bomb_Tip_Content");
    }

}
