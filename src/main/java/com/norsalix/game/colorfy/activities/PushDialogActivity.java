/*
 * Shows a promotional dialog whose config is chosen by the intent's "action" extra and looked up
 * through PushConfigManager. onCreate runs initData first; only if it finds a config and that
 * config's picture does it wire the views, fill them and log ACTIVITY_SHOW, otherwise it logs
 * NO_ACTIVITY_READY and finishes. The enter button opens the splash screen with the target and
 * extra data, and the cancel text just closes. Every exit path (enter, cancel, back, home key)
 * logs an ACTIVITY_CLICK event through logOnClick with a different button_type.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.data.DrawingInfo;
import com.norsalix.game.colorfy.config.PushConfigManager;
import com.norsalix.game.colorfy.framework.common.DebugLog;
import com.norsalix.game.colorfy.framework.common.UserSession;
import com.norsalix.game.colorfy.framework.analytics.ActionTracker;
import com.norsalix.game.colorfy.framework.utils.DeviceUtils;
import com.norsalix.game.colorfy.framework.utils.EventLogger;
import com.norsalix.game.colorfy.framework.utils.HomeKeyWatcher;
import com.norsalix.game.colorfy.framework.utils.ImageLoader;

public class PushDialogActivity extends com.ihs.app.a.a.b implements View.OnClickListener {
    private View mBg;
    private ImageView mIvIcon;
    private TextView mTvIc;
    private ScaledImageView mIv;
    private TextView mTvTitle;
    private TextView mTvContent;
    private View mBgBottom;
    private Button mButton;
    private TextView mTvCancel;
    /**
     * Picture of the current config; after a successful initData it is non-null, so setViewData
     * and onClick read it without checks.
     */
    private DrawingInfo mPictureMeta;
    private PushConfigManager.PushDialogConfig mConfigBean;


    /**
     * Logs a "home" click; onCreate adds it to the shared HomeKeyWatcher and onDestroy removes it
     * so the watcher does not keep this activity alive.
     */
    private HomeKeyWatcher.HomeKeyListener homeKeyListener = new HomeKeyWatcher.HomeKeyListener
            () {
        @Override
        public void onHomeKeyPressed() {
            logOnClick("home");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_dialog);
        // initData must run before initView and setViewData, since both read mConfigBean and
        // mPictureMeta.
        if (initData()) {
            initView();
            setViewData();
            EventLogger.logEvent("ACTIVITY_SHOW", "type", mConfigBean.dialogType.name(),
                    "user_type"
                    , DeviceUtils.isNewUser() ? "new" : "old", "login_day", UserSession
                            .getLoginDay() + "");
        } else {
            EventLogger.logEvent("NO_ACTIVITY_READY", "reason", "push_dialog_init_data_err");
            finish();
        }
        // Registered even when initData failed and finish was called; onDestroy still removes it.
        HomeKeyWatcher.getInstance().addListener(homeKeyListener);
    }

    private void setViewData() {
        mTvTitle.setText(mConfigBean.title);
        mTvContent.setText(mConfigBean.content);
        mButton.setText(mConfigBean.buttonText);
        mTvCancel.setText(mConfigBean.cancelText);
        // The image is loaded only when the config asks for it; otherwise the ScaledImageView
        // keeps whatever the layout gives it.
        if (mConfigBean.showPicture) {
            ImageLoader.loadImage(this, mIv, mPictureMeta.getImageUrl(), mPictureMeta
                    .getThumbUrl());
        }
    }


    /**
     * Returns false at the first missing piece: empty action, no config for that action, or no
     * picture in the config, logging which one failed.
     */
    private boolean initData() {
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        if (TextUtils.isEmpty(action)) {
            DebugLog.log("PushDialogActivity action null");
            return false;
        }
        mConfigBean = PushConfigManager.getDialogConfig(action);
        if (mConfigBean == null) {
            DebugLog.log("PushDialogActivity config null");
            return false;
        }
        mPictureMeta = mConfigBean.getPictureMeta();
        if (mPictureMeta == null) {
            DebugLog.log("PushDialogActivity picturemeta null");
            return false;
        }
        return true;
    }

    private void initView() {
        mBg = (View) findViewById(R.id.bg);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvIc = (TextView) findViewById(R.id.tv_ic);
        mIv = (ScaledImageView) findViewById(R.id.iv);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mBgBottom = (View) findViewById(R.id.bg_bottom);
        mButton = (Button) findViewById(R.id.button);
        mButton.setOnClickListener(this);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                ActionTracker.trackAction("enter_app_activity");
                // Only a drawing target forwards the picture id; for any other target type null is
                // passed, with extraData in both cases.
                StartActivity.showSplashActivity(this, mConfigBean.targetType == PushConfigManager.PushTargetType.drawing
                        ? mPictureMeta.getPictureId() : null, mConfigBean.extraData);
                logOnClick("enter");
                finish();
                break;
            case R.id.tv_cancel:
                ActionTracker.trackAction("close_push_pop_ups");
                logOnClick("back");
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HomeKeyWatcher.getInstance().removeListener(homeKeyListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        logOnClick("back");
    }

    /**
     * Tolerates a null mConfigBean because the home listener can fire after initData failed; the
     * type field is then the literal "null". login_day is turned into a string by concatenation
     * with "".
     */
    private void logOnClick(String s) {
        EventLogger.logEvent("ACTIVITY_CLICK", "button_type", s, "type", mConfigBean == null ?
                "null" : mConfigBean.dialogType.name(), "user_type", DeviceUtils
                .isNewUser() ? "new" : "old", "login_day", UserSession.getLoginDay() + "");
    }
}
