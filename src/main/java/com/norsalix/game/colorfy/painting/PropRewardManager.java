/*
 * Turns a progress threshold into a prop grant that is announced through PropListener.
 * checkThreshold asks PaintingConfig whether the threshold for this key is reached. The first time
 * ever, it grants the configured first tool as a common reward and records that. After that, it
 * picks Bomb or Bucket at random and rolls for a multiple or common reward. The listener must be
 * set before a threshold is hit, because notifyListener calls it directly.
 */
package com.norsalix.game.colorfy.painting;

import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.painting.helper.ItemType;

public class PropRewardManager {

    private boolean enabled;
    private String thresholdKey;
    private PropListener listener;

    public PropRewardManager(String key) {
        // The bonus flag is read once here, so later config changes do not reach this instance.
        enabled = PaintingConfig.isBonusEnabled();
        this.thresholdKey = key;
    }

    private void grantReward(ItemType propType) {
        if (PaintingConfig.rollDoubleReward()) {
            ReportLogger.info("bombandbucket", "multiple reward");
            grantMultipleReward(propType);
        } else {
            ReportLogger.info("bombandbucket", "common reward");
            grantCommonReward(propType);
        }
    }

    private void notifyListener(ItemType propType, boolean isMultiple) {
        listener.onPropGranted(propType, isMultiple);
    }

    private void grantFirstProp() {
        ReportLogger.info("bombandbucket", "obtainPropsFirstTime");
        ItemType prop = PaintingConfig.getFirstRewardTool();
        grantCommonReward(prop);
    }

    private void grantCommonReward(ItemType propType) {
        notifyListener(propType, false);
    }

    private void grantRandomProp() {
        ReportLogger.info("bombandbucket", "obtainProps");
        ItemType propType;
        // Any result other than Bomb is granted as a Bucket.
        if (PaintingConfig.randomProp() == ItemType.Bomb) {
            ReportLogger.info("bombandbucket", "get Bomb");
            propType = ItemType.Bomb;
        } else {
            ReportLogger.info("bombandbucket", "get Bucket");
            propType = ItemType.Bucket;
        }
        grantReward(propType);
    }

    private void grantMultipleReward(ItemType propType) {
        notifyListener(propType, true);
    }

    public void setListener(PropListener listener) {
        this.listener = listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean checkThreshold(int progress) {
        if (PaintingConfig.shouldTriggerGrid(thresholdKey, progress)) {
            ReportLogger.info("bombandbucket", "reach the threshold.");

            if (PaintingConfig.isBombAndBucketFirstObtain()) {
                ReportLogger.info("bombandbucket", "isFirstObtainProps");
                grantFirstProp();
                // The first-grant mark is recorded after granting, so later thresholds take the
                // random path.
                PaintingConfig.markBombAndBucketObtained();
            } else {
                grantRandomProp();
            }
            // The return value reports only whether the threshold was reached, not which prop was
            // granted.
            return true;
        }
        return false;
    }

    public interface PropListener {
        void onPropGranted(ItemType type, boolean isMultiple);
    }
}
