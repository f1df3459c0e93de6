/*
 * Shows a full-screen subscription dialog. onCreate applies the dialog style, and onCreateView
 * inflates the layout. onStart does all the wiring each time the fragment becomes visible: fonts,
 * the close button, two link text views, three subscription buttons with pressed-state
 * backgrounds, and a toggle that slides a details panel in and out. The show and hide slide
 * animations are built on first use and then reused. They share the panel height read in onStart
 * and the off-screen Y that showDetails sets. A shine over the trial button restarts itself after
 * each end until onStop removes its listener and cancels it.
 */
package com.norsalix.game.colorfy.activities.Iap;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.Layout.LinkTextView;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

public class SubscribeDialog extends DialogFragment {
    public static final String TAG = "SubscribeDialog";

    public static final String PRODUCT_SKU_WEEK =
            "com.bongolight.pixelcoloring.auto.sub.unlimited.access.1week";
    public static final String PRODUCT_SKU_MONTH =
            "com.bongolight.pixelcoloring.auto.sub.unlimited.access.1month";
    public static final String PRODUCT_SKU_YEAR =
            "com.bongolight.pixelcoloring.auto.sub.unlimited.access.1year";
    /**
     * Duration in milliseconds for both halves of the show and hide animation sets, so the main
     * content and the details panel move in step.
     */
    private final int mShowAnimationDuration = 500;
    /**
     * Decides whether the next click on the details row shows or hides the panel. onStart never
     * resets it, so it keeps its value across stop and start for the life of this instance.
     */
    private boolean isDetailsShowing = false;
    private View mDetailsIcon;
    private LinkTextView mTermsOfUse;
    private LinkTextView mPrivacyPolicy;
    private View mDetailsContext;
    private View mMainContext;
    /**
     * Y of the details panel when it is hidden. The first showDetails sets it to the screen
     * height, and hideDetails uses it as its target. The toggle starts with isDetailsShowing
     * false, so show is always built before hide.
     */
    private float mDetailsContentOriginalY;
    /**
     * The main content slides up by exactly this many pixels. The layout must give the details
     * panel an exact height, because MATCH_PARENT or WRAP_CONTENT would be read here as the
     * negative constants -1 or -2.
     */
    private int mShowDetailsHeight;
    private AnimatorSet mShowDetailsAnimator;
    private AnimatorSet mHideDetailsAnimator;
    private AnimatorSet mButtonAnimatorSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because setStyle only takes effect before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.subscribe_dialog_style);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_* attributes are not applied. onStart
        // stretches the window to full screen instead.
        return getActivity().getLayoutInflater().inflate(R.layout.subscribe_dialog, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog returns null when the fragment is not shown as a dialog, so the window
            // sizing is guarded.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        setAllTextFace();

        getView().findViewById(R.id.subscribe_dialog_close).setOnClickListener(v -> dismiss());

        mTermsOfUse = (LinkTextView) getView().findViewById(R.id.subscribe_details_teams_of_use);
        mTermsOfUse.setText(Html.fromHtml("<a href=\"https://pixelapp.example/terms-of-service.html\">Terms of Use</a>"));
        mTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
        // Runs after setText because the span is laid over whatever text the view holds at that
        // moment. A later setText would drop it.
        removeHyperLinkUnderline(mTermsOfUse);
        mTermsOfUse.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明



        mPrivacyPolicy = (LinkTextView) getView().findViewById(R.id.subscribe_details_privacy_policy);
        mPrivacyPolicy.setText(Html.fromHtml("<a href=\"https://pixelapp.example\">Privacy Policy</a>"));
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        removeHyperLinkUnderline(mPrivacyPolicy);
        mPrivacyPolicy.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明

        mDetailsContext = getView().findViewById(R.id.subscribe_dialog_details);
        mShowDetailsHeight = mDetailsContext.getLayoutParams().height;

        mMainContext = getView().findViewById(R.id.subscribe_dialog_main_context);

        // Each button gets its own click action plus pressed and normal backgrounds. The monthly
        // and yearly buttons share the cyan drawables.
        registerButtonListener(
                R.id.subscribe_dialog_button_background,
                R.drawable.button_yellow_press,
                R.drawable.button_yellow_normal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("iappurchase" , "free trial");
                    }
                });


        registerButtonListener(
                R.id.subscribe_dialog_button_monthly_background,
                R.drawable.button_cyan_press,
                R.drawable.button_cyan,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("iappurchase" , "monthly");
                    }
                });

        registerButtonListener(
                R.id.subscribe_dialog_button_yearly_background,
                R.drawable.button_cyan_press,
                R.drawable.button_cyan,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("iappurchase" , "yearly");
                    }
                });

        View v = getView().findViewById(R.id.subscribe_dialog_details_layout);
        mDetailsIcon = getView().findViewById(R.id.subscribe_dialog_details_icon);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isDetailsShowing) {
                    // The arrow icon points the other way (180°) while the panel is open and
                    // returns to 0 when it closes.
                    mDetailsIcon.setRotation(180);
                    isDetailsShowing = true;
                    showDetails();
                } else {
                    mDetailsIcon.setRotation(0);
                    isDetailsShowing = false;
                    hideDetails();
                }
            }
        });


        // Each onStart builds a fresh shine animator in place of the one onStop cancelled.
        playStartFreeTrialLightAnimation();
    }

    /**
     * Cancels the shine that onStart built; the next onStart builds and starts a new one. The
     * listener that restarts it on each end is removed first, since cancelling ends it.
     */
    @Override
    public void onStop() {
        super.onStop();
        mButtonAnimatorSet.removeAllListeners();
        mButtonAnimatorSet.cancel();
    }

    /**
     * Slides the main content from -mShowDetailsHeight back to 0 while the details panel moves
     * from its current Y to mDetailsContentOriginalY. The set is built on the first hide, so the
     * panel's start Y is captured once and reused. Example: with a 1920 px screen and a 600 px
     * panel, show moves the panel from 1920 to 1320, and hide moves it from 1320 back to 1920
     * while the main content goes from -600 to 0.
     */
    private void hideDetails() {
        if (mHideDetailsAnimator == null) {

            mHideDetailsAnimator = new AnimatorSet();
            float startY_details = mDetailsContext.getY();
            ObjectAnimator a_details = ObjectAnimator.ofFloat(mDetailsContext, "y", startY_details, mDetailsContentOriginalY).setDuration(mShowAnimationDuration);

            // The main content's start is the fixed value -mShowDetailsHeight, which matches where
            // showDetails leaves it, rather than its current Y.
            ObjectAnimator a_main = ObjectAnimator.ofFloat(mMainContext, "y", -mShowDetailsHeight, 0).setDuration(mShowAnimationDuration);
            mHideDetailsAnimator.play(a_main).with(a_details);


        }

        mHideDetailsAnimator.start();

    }

    /**
     * Passes the light image, 0, the trial button's layout width and 1000 to
     * CommonUtils.createKnifeLightAnimator, then starts the returned set. The end listener makes
     * it loop.
     */
    private void playStartFreeTrialLightAnimation() {
        ImageView buttonLight = (ImageView) getView().findViewById(R.id.subscribe_dialog_light);

        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The delay is set only after the first run ends, so the first shine plays at once
                // and each later one waits 5000 ms.
                mButtonAnimatorSet.setStartDelay(5000);
                mButtonAnimatorSet.start();
            }
        };

        mButtonAnimatorSet = CommonUtils.createKnifeLightAnimator(buttonLight,
                0,
                getView().findViewById(R.id.subscribe_dialog_button_background).getLayoutParams().width,
                1000,
                animatorListener);
        mButtonAnimatorSet.start();
    }


    /**
     * Swaps the background to the pressed drawable on touch down and back to the normal one on up
     * or cancel. onTouch returns false in every case, so the view still handles the touch itself
     * and the click listener fires.
     */
    private void registerButtonListener(int layoutId, int resIdPress, int resIdNormal, View.OnClickListener onClickListener) {
        View button = getView().findViewById(layoutId);

        button.setOnClickListener(onClickListener);
        button.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setBackgroundResource(resIdPress);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    button.setBackgroundResource(resIdNormal);
                } else {
                    // Moves and other actions leave the background as it is.
                    return false;
                }

                return false;
            }

        });
    }


    /**
     * Paints the covered text with no underline and a fixed blue colour. Only drawing changes; the
     * link spans from Html.fromHtml stay in place for LinkMovementMethod.
     */
    class NoUnderlineSpan extends UnderlineSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#4DA9FF"));
        }
    }

    /**
     * Covers the whole text, from 0 to its length, with one NoUnderlineSpan. Text that is not
     * Spannable, such as a plain String, is left unchanged.
     */
    private void removeHyperLinkUnderline(TextView tv) {
        CharSequence text = tv.getText();

        if (text instanceof Spannable) {
            Log.i("test" , "true");
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();

            // SPAN_EXCLUSIVE_INCLUSIVE lets the span grow over text inserted at its end, but not
            // at its start.
            sp.setSpan(new NoUnderlineSpan(), 0, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

    }

    private void setAvenirFont(TextView v) {
        v.setTypeface(CommonUtils.getAvenirTypeface());
    }

    /**
     * Sets the Avenir typeface on the message and button labels and the Mouse typeface on the
     * details texts and both links. Every id must exist in the layout and be a TextView, or the
     * lookup or cast fails.
     */
    private void setAllTextFace() {

        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_message_title));
        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_message_unlok_text));
        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_message_remove_ad_text));
        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_message_remove_matermark_text));
        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_button_text));
        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_spend_info));
        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_button_monthly_text));
        setAvenirFont((TextView) getView().findViewById(R.id.subscribe_dialog_button_yearly_text));

        ((TextView) getView().findViewById(R.id.subscribe_dialog_details_text)).setTypeface(CommonUtils.getMouseTypeface());
        ((TextView) getView().findViewById(R.id.subscribe_dialog_detals_message)).setTypeface(CommonUtils.getMouseTypeface());
        ((TextView) getView().findViewById(R.id.subscribe_details_title)).setTypeface(CommonUtils.getMouseTypeface());
        ((TextView) getView().findViewById(R.id.subscribe_details_teams_of_use)).setTypeface(CommonUtils.getMouseTypeface());
        ((TextView) getView().findViewById(R.id.subscribe_details_privacy_policy)).setTypeface(CommonUtils.getMouseTypeface());


    }

    /**
     * Built on the first call only. It makes the panel opaque, puts its hidden Y at the screen
     * height just below the visible area, and then slides the main content from 0 to -height while
     * the panel rises by the same height. Later calls replay that same set.
     */
    private void showDetails() {


        if (mShowDetailsAnimator == null) {
            // Alpha is set only here, so the panel keeps the alpha the layout gives it until the
            // first show.
            mDetailsContext.setAlpha(1);
            mShowDetailsAnimator = new AnimatorSet();
            mDetailsContentOriginalY = CommonUtils.getScreenHeight();
            ObjectAnimator a_main = ObjectAnimator.ofFloat(mMainContext, "y", 0, -mShowDetailsHeight).setDuration(mShowAnimationDuration);
            ObjectAnimator a_details = ObjectAnimator.ofFloat(mDetailsContext, "y", mDetailsContentOriginalY, mDetailsContentOriginalY - mShowDetailsHeight).setDuration(mShowAnimationDuration);

            mShowDetailsAnimator.play(a_main).with(a_details);

        }
        mShowDetailsAnimator.start();
    }
}
