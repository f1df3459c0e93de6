/*
 * Shows a bomb or bucket tool as an icon with a count and forwards touches to the selection
 * listener. bind creates the Tool through PropFactory, creates count watchers keyed by propId and
 * subscribes to the tool's show and color events. Each new amount is compared with cachedAmount to
 * choose between an appear animation, a shake or hiding the icon and count. A self-reposting
 * what=1 message on the weak handler shakes the view every shakeInterval ms; refresh restarts it
 * and pause removes it. bind must come before any touch, event or release, since those dereference
 * prop, the counters and selectListener.
 */
package com.norsalix.game.colorfy.painting.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.activities.DrawingActivity;
import com.norsalix.game.colorfy.dialog.PropsTipDialog;
import com.norsalix.game.colorfy.painting.PaintingConfig;
import com.norsalix.game.colorfy.painting.helper.BombCount;
import com.norsalix.game.colorfy.painting.helper.BucketCount;
import com.norsalix.game.colorfy.painting.helper.ItemSelectListener;
import com.norsalix.game.colorfy.painting.helper.ItemType;
import com.norsalix.game.colorfy.painting.tool.BombTool;
import com.norsalix.game.colorfy.painting.tool.BucketTool;
import com.norsalix.game.colorfy.painting.tool.Tool;
import com.norsalix.game.colorfy.painting.tool.PropFactory;
import com.norsalix.game.colorfy.painting.tool.ToolType;

public class PropView extends FrameLayout implements Tool.ColorListener, Tool.ShowListener {

    private Context context;

    /**
     * Delay in ms between timer-driven shakes, read once in init from PaintingConfig.
     */
    private int shakeInterval;
    /**
     * Last amount seen. It starts at 0 so that a first amount of 1 counts as the first unit, and
     * getPropAmounts also overwrites it.
     */
    private int cachedAmount = 0;
    private String propId;
    private ItemType propType;
    private Tool prop;
    private ItemSelectListener selectListener;
    private ImageView iconView;
    private TextView numberText;
    private ImageView appearView;

    private BucketCount bucketCounter;
    private BombCount bombCounter;

    /**
     * Carries the repeating what=1 shake message and the delayed runnable that ends the appear
     * animation.
     */
    private com.badoo.mobile.util.WeakHandler timer;

    public PropView(Context context) {
        super(context);
        init(context);
    }

    public PropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.prop_item, this);
        iconView = (ImageView) findViewById(R.id.iv_prop);
        numberText = (TextView) findViewById(R.id.tv_number);
        appearView = (ImageView) findViewById(R.id.iv_props_appear);
        // handlerCallback is a field initializer, so it is already set when init runs from the
        // constructor body.
        timer = new com.badoo.mobile.util.WeakHandler(handlerCallback);
        shakeInterval = PaintingConfig.getToolsJitterIntervalDisabled();
    }

    private void showPropsTipsDialog(ItemType propType) {
        PropsTipDialog dialog = new PropsTipDialog();
        Bundle b = new Bundle();
        b.putString("Tis_Dialog_Props_Type", getTypeName(propType));
        dialog.setArguments(b);
        // The cast requires the view's context to be a DrawingActivity; any other context throws
        // ClassCastException here.
        dialog.show(((DrawingActivity) this.context).getSupportFragmentManager(), "PropsTipsDialog");
    }

    private String getTypeName(ItemType propType) {
        if (propType == ItemType.Bomb) {
            return "bomb";
        }
        // Every type other than Bomb maps to "bucket".
        return "bucket";
    }

    /**
     * An amount of 0 or less hides the icon and count. Going from 0 to 1 plays the appear
     * animation, and the icon shows when it ends. Any other positive amount shows at once and
     * shakes only on an increase: 2 to 3 shakes, 3 to 2 does not.
     */
    private void updateAmount(int amount) {
        if (amount > 0) {
            if (isFirstUnit(amount)) {
                playAppearAnimation();
            } else {
                setVisibility(View.VISIBLE);
                if (cachedAmount < amount) {
                    playShakeAnimation();
                }
            }
            setNumberText(String.valueOf(amount));
        } else {
            // Uses the override below, so only the icon and number are hidden; the frame's own
            // visibility is left unchanged.
            setVisibility(View.GONE);
        }
        cachedAmount = amount;
    }

    /**
     * True only for the step from 0 to 1; a jump from 0 to 2 takes the normal show-and-shake path.
     */
    private boolean isFirstUnit(int amount) {
        return cachedAmount == 0 && amount == 1;
    }

    private void updateSelected() {
        if (prop.isActive()) {
            setSelected(true);
            // 显示道具使用教程
            if (PaintingConfig.isFirstClickProp(propType)) {
                // The first-click flag is cleared right after the dialog is shown, so later
                // activations skip the tip.
                showPropsTipsDialog(propType);
                PaintingConfig.setFirstClickProp(propType, false);
            }
        } else {
            setSelected(false);
        }
        refresh();
    }

    private void updateImage() {
        int propImageResource;
        if (prop.getType() == ToolType.Bomb) {
            propImageResource = R.drawable.props_bomb_press;
        } else if (prop.getType() == ToolType.Bucket) {
            propImageResource = R.drawable.props_bucket_press;
        } else {
            // Tool types other than Bomb and Bucket leave the icon unchanged.
            return;
        }
        setPropImage(propImageResource);
    }

    /**
     * appearView's drawable must be an AnimationDrawable. The frame durations are summed, for
     * example five 80 ms frames give 400 ms, and the reveal is posted after that total.
     */
    private void playAppearAnimation() {
        AnimationDrawable frames = (AnimationDrawable) appearView.getDrawable();
        appearView.setVisibility(VISIBLE);
        int duration = 0;
        int count = frames.getNumberOfFrames();
        for (int i = 0; i < count; i++) {
            duration += frames.getDuration(i);
        }
        frames.start();
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
                appearView.setVisibility(View.GONE);
            }
        }, duration);
    }

    private void playShakeAnimation() {
        Animation shake = AnimationUtils.loadAnimation(com.ihs.app.framework.AppFramework.getContext(), R.anim.shake);
        // The configured start offset delays the shake. A repeat count of 1 plays it twice.
        shake.setStartOffset(PaintingConfig.getToolsJitterInterval());
        shake.setRepeatCount(1);
        startAnimation(shake);
    }

    /**
     * Also writes cachedAmount, so the updateAmount call in bind sees an unchanged amount. With a
     * stored count of 1, bind shows the icon without the appear animation or a shake.
     */
    private int getPropAmounts() {
        int realTimeAmount;
        if (propType == ItemType.Bomb) {
            realTimeAmount = bombCounter.getCount();
        } else if (propType == ItemType.Bucket) {
            realTimeAmount = bucketCounter.getCount();
        } else {
            realTimeAmount = 0;
        }
        cachedAmount = realTimeAmount;
        return realTimeAmount;
    }

    private void refresh() {
        // Removing first keeps exactly one pending shake message; without it each refresh would
        // start another repeating chain.
        cancelTimer();
        startTimer();
    }

    private void cancelTimer() {
        timer.removeMessages(1);
    }

    private void startTimer() {
        timer.sendEmptyMessageDelayed(1, shakeInterval);
    }

    /**
     * Each what=1 message shakes the view and reposts itself, looping until cancelTimer removes
     * the pending message. Returning true stops the Handler from dispatching further.
     */
    Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                playShakeAnimation();
                timer.sendEmptyMessageDelayed(1, shakeInterval);
            }
            return true;
        }
    };

    private void setNumberText(String text) {
        numberText.setText(text);
    }

    private void setPropImage(int resource) {
        iconView.setBackgroundResource(resource);
    }

    @Override
    public void onShow() {
        updateSelected();
    }

    @Override
    public void onColor(int amount) {
        updateAmount(amount);
        // Restarts the shake interval after every amount change.
        refresh();
    }

    /**
     * Every type other than Bomb gets a BucketTool. Both counters are created whatever the type,
     * and getPropAmounts reads the one matching propType.
     */
    public void bind(ItemSelectListener selectListener, String propId, ItemType propType) {

        if (propType == ItemType.Bomb) {
            prop = PropFactory.create(BombTool.class);
            ((BombTool) prop).init(propId);
        } else {
            prop = PropFactory.create(BucketTool.class);
            ((BucketTool) prop).init(propId);
        }
        this.propId = propId;
        this.propType = propType;
        this.selectListener = selectListener;
        bucketCounter = new BucketCount(propId);
        bombCounter = new BombCount(propId);

        prop.setShowListener(this);
        prop.addColorListener(this);

        updateImage();
        updateAmount(getPropAmounts());
        refresh();
    }

    public void pause() {
        cancelTimer();
    }


    public void release() {
        bucketCounter.unregister();
        bombCounter.unregister();
        // The cast follows propType, matching the tool class chosen in bind.
        if (propType == ItemType.Bomb) {
            ((BombTool) prop).reset();
        } else {
            ((BucketTool) prop).reset();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every MotionEvent calls onItemSelect, so one tap (down, any moves, up) notifies the
        // listener several times. Returning true consumes them all.
        selectListener.onItemSelect(prop);
        return true;
    }

    /**
     * Does not call super. The frame stays visible and only the icon and number change.
     */
    @Override
    public void setVisibility(int visibility) {
        iconView.setVisibility(visibility);
        numberText.setVisibility(visibility);
    }
}
