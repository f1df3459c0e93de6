/*
 * Shows a full-screen dialog that offers one bomb or bucket prop, or two props if the player
 * watches a rewarded ad. onCreateView reads the prop type and id from the arguments, sets up the
 * window, wires both buttons, creates the bomb and bucket counters for that id, and fills the text
 * and image for the chosen type. Both buttons go through giveProps, which credits the bucket
 * counter when the type is "bucket" and the bomb counter for any other value, including null. The
 * counters are created in onCreateView and unregistered in onDestroy.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.ads.AdManager;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.framework.utils.ScaledImageLoader;
import com.norsalix.game.colorfy.painting.PaintingConfig;
import com.norsalix.game.colorfy.painting.helper.BombCount;
import com.norsalix.game.colorfy.painting.helper.BucketCount;

public class DoublePropsRewardDialog extends DialogFragment {

    private ScaledImageView propsImage;
    private TextView titleText;
    private TextView contentText;
    private TextView collectButton;
    private TextView doubleCollectText;
    private LinearLayout doubleCollectButton;

    /**
     * Read from the "Reward_Props_Type" argument. Only "bucket" gets its own branch; any other
     * value, including null, selects bombs.
     */
    private String propsType;
    private String propsId;

    /**
     * Both counters are built for the same id even though only one of them gets credited. Both are
     * unregistered in onDestroy.
     */
    private BombCount bombProps;
    private BucketCount bucketProps;

    private void bindViews(View view) {
        propsImage = view.findViewById(R.id.props_image);

        titleText = view.findViewById(R.id.draw_props_give_double_h1);
        contentText = view.findViewById(R.id.draw_props_give_double_content);

        collectButton = view.findViewById(R.id.button_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain collect grants a single prop and closes the dialog at once, with no ad.
                giveProps(propsType, 1);
                dismiss();
            }
        });

        doubleCollectText = view.findViewById(R.id.button_double_collect_text);
        doubleCollectButton = view.findViewById(R.id.button_double_collect);

        doubleCollectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportLogger.log("adcollect", "mDoubleButton onClick");
                // The dialog stays open while the ad runs. The callback below decides whether to
                // grant props and whether to close.
                AdManager.showReward("reward", "tools", new AdManager.RewardCallback() {
                    @Override
                    public void onRewardResult(boolean success, boolean rewarded) {
                        ReportLogger.log("adcollect", "mDoubleButton onFinish success = " + success);
                        ReportLogger.log("adcollect", "mDoubleButton onFinish rewarded = " + rewarded);
                        // A failed ad returns without closing the dialog; an ad that showed but gave
                        // no reward still closes it without granting anything.
                        if (success && rewarded) {
                            // The doubled grant needs both flags to be true. For example,
                            // success=true and rewarded=false skips this line but still reaches
                            // the dismiss below.
                            giveProps(propsType, 2);
                        } else if (!success) {
                            return;
                        }
                        // dismissAllowingStateLoss avoids the IllegalStateException that a plain
                        // dismiss would throw if the host activity has already saved its state by
                        // the time the ad returns.
                        DoublePropsRewardDialog.this.dismissAllowingStateLoss();
                    }
                });

                // Logged right after the ad request, whatever its outcome.
                AutopilotHelper.logAppEvent("ad_reward_will_show");
            }
        });
    }

    private void giveProps(String propsType, int amount) {
        // The null check guards the equals call. For example, "bucket" adds to bucketProps, while
        // "bomb" or null adds to bombProps.
        if (propsType != null && propsType.equals("bucket")) {
            bucketProps.add(amount);
        } else {
            bombProps.add(amount);
        }
    }

    private void createProps() {
        bombProps = new BombCount(propsId);
        bucketProps = new BucketCount(propsId);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves the field null, which later selects the bomb branch in both
            // fillText and giveProps.
            propsType = bundle.getString("Reward_Props_Type");
            propsId = bundle.getString("Reward_Props_ID");
        }
    }

    private void setupWindow() {
        // A window feature must be requested before the dialog's content is set. That is why this
        // runs inside onCreateView, before the view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Stretches the window over the whole screen. Because the decor background is transparent,
        // only the inflated layout is visible.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        CommonUtils.removeDialogDivider(getDialog());
    }

    private void fillText() {
        if (propsType != null && propsType.equals("bucket")) {
            titleText.setText(PaintingConfig.getDrawBucketGiveDoubleTitle());
            contentText.setText(PaintingConfig.getDrawBucketGiveDoubleContent());
            collectButton.setText(PaintingConfig.getDrawBucketGiveDoubleCollect());
            doubleCollectText.setText(PaintingConfig.getDrawBucketGiveDoubleButton());
            ScaledImageLoader.loadImageRes(getContext(), propsImage, R.drawable.img_bucket);
        } else {
            titleText.setText(PaintingConfig.getDrawBombGiveDoubleTitle());
            contentText.setText(PaintingConfig.getDrawBombGiveDoubleContent());
            collectButton.setText(PaintingConfig.getDrawBombGiveDoubleCollect());
            doubleCollectText.setText(PaintingConfig.getDrawBombGiveDoubleButton());
            ScaledImageLoader.loadImageRes(getContext(), propsImage, R.drawable.img_bomb);
        }
    }
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_double_props_reward, container);

        // The order matters. Arguments come first so type and id are set, views are bound before
        // fillText writes to them, and the counters exist before any button can be tapped.
        readArguments();
        setupWindow();
        bindViews(rootView);
        createProps();
        fillText();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // These fields are assigned only in createProps, which runs from onCreateView.
        bombProps.unregister();
        bucketProps.unregister();
        super.onDestroy();
    }
}
