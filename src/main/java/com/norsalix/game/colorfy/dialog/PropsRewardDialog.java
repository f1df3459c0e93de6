/*
 * Shows a full-screen dialog that presents one prop as a reward: a bucket when the type argument
 * is exactly "bucket", and a bomb otherwise. Its title, content and button text come from
 * PaintingConfig, and a matching preview image is shown. onCreateView reads the arguments, styles
 * the window, binds the views, creates the two counters keyed by the prop id, fills in the texts
 * and blocks the back key. Tapping the collect button adds one unit to the matching counter and
 * dismisses the dialog. onDestroy unregisters both counters.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.ScaledImageLoader;
import com.norsalix.game.colorfy.painting.PaintingConfig;
import com.norsalix.game.colorfy.painting.helper.BombCount;
import com.norsalix.game.colorfy.painting.helper.BucketCount;

/**
 * 道具弹窗，用于显示所获得的道具信息
 * Note：提供道具预览，奖励信息
 */

public class PropsRewardDialog extends android.support.v4.app.DialogFragment {
    private TextView collectButton, contentText, titleText;
    private ScaledImageView previewImage;

    /**
     * Only the exact string "bucket" selects the bucket. A null value, from missing arguments or a
     * missing key, selects the bomb, as does any other string.
     */
    private String rewardType, propsId;
    private BombCount bombCount;
    private BucketCount bucketCount;

    /**
     * The click handler uses the counters created by initCounts. onCreateView calls initCounts
     * right after this method, before it returns and before any tap can reach the button.
     */
    private void bindViews(View rootView) {
        previewImage = rootView.findViewById(R.id.props_image);
        titleText = rootView.findViewById(R.id.draw_props_give_h1);
        contentText = rootView.findViewById(R.id.draw_props_give_content);
        collectButton = rootView.findViewById(R.id.button_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reward is granted before dismissing, so the add call happens before the
                // teardown that ends in onDestroy unregistering the counters.
                grantReward(rewardType, 1);
                PropsRewardDialog.this.dismiss();
            }
        });
    }

    /**
     * Exactly one counter is touched per call. For example, "bucket" calls bucketCount.add(1),
     * while "bomb" or null calls bombCount.add(1).
     */
    private void grantReward(String rewardType, int number) {
        if (rewardType != null && rewardType.equals("bucket")) {
            bucketCount.add(number);
        } else {
            bombCount.add(number);
        }
    }

    /**
     * Both counters are keyed by propsId, which stays null when no arguments were passed. Both are
     * unregistered in onDestroy.
     */
    private void initCounts() {
        bombCount = new BombCount(propsId);
        bucketCount = new BucketCount(propsId);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            rewardType = bundle.getString("Reward_Props_Type");
            propsId = bundle.getString("Reward_Props_ID");
        }
    }

    /**
     * Runs from onCreateView, before the fragment's view becomes the dialog content, because a
     * window feature must be requested before content is added. The transparent decor and
     * MATCH_PARENT size let the layout fill the whole screen.
     */
    private void setupWindow() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        CommonUtils.removeDialogDivider(getDialog());
    }

    private void bindRewardTexts() {
        // This uses the same test as grantReward, so the prop that is shown is always the prop
        // that is granted.
        if (rewardType == null || !rewardType.equals("bucket")) {
            titleText.setText(PaintingConfig.getDrawBombGiveSingleTitle());
            contentText.setText(PaintingConfig.getDrawBombGiveSingleContent());
            collectButton.setText(PaintingConfig.getDrawBombGiveSingleButton());
            ScaledImageLoader.loadImageRes(getContext(), previewImage, R.drawable.img_bomb);
        } else {
            titleText.setText(PaintingConfig.getDrawBucketGiveSingleTitle());
            contentText.setText(PaintingConfig.getDrawBucketGiveSingleContent());
            collectButton.setText(PaintingConfig.getDrawBucketGiveSingleButton());
            ScaledImageLoader.loadImageRes(getContext(), previewImage, R.drawable.img_bucket);
        }
    }

    /**
     * Returning true consumes both the down and the up event of the back key. Every other key
     * returns false and gets the default handling.
     */
    private void setupKeyListener() {
        // 拦截返回键，弹窗只能通过按钮关闭
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * If commit throws IllegalStateException, for example after the host's state has been saved,
     * the exception is swallowed and the dialog is simply not shown.
     */
    @Override
    public void show(android.support.v4.app.FragmentManager manager, String tag) {
        try {
            android.support.v4.app.FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_props_reward, container);
        // Arguments are read first because initCounts and bindRewardTexts use them. bindViews
        // must run before bindRewardTexts, which writes into the views it finds.
        readArguments();
        setupWindow();
        bindViews(v);
        initCounts();
        bindRewardTexts();
        setupKeyListener();
        return v;
    }

    @Override
    public void onDestroy() {
        // Releases the counters created in initCounts when the fragment is destroyed.
        bombCount.unregister();
        bucketCount.unregister();
        super.onDestroy();
    }

}
