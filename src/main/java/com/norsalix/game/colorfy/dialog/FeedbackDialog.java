/*
 * Shows a full-screen five-star rating dialog whose next step depends on the score. Each rating
 * change rewrites the title, hint and button text and logs the score. A full rating turns the
 * button into a store-review link, any lower positive rating into an email-feedback link, and zero
 * hides it. The next button checks the bar's rating again to choose between openStorePage and
 * sendFeedbackEmail. The cancel, back, review and feedback paths each log a "Rate_page_shown"
 * event with their own Action value before dismissing.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.analytics.AnalyticsTracker;
import com.ihs.app.framework.AppFramework;
import com.ihs.commons.log.ReportLogger;
import com.norsalix.game.colorfy.Layout.FiveRatingBar;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackDialog extends DialogFragment {
    /**
     * Recipient of the feedback mailto URI, set once in the constructor.
     */
    private final String feedbackEmail;

    private ImageView cancelButton;
    private TextView titleView;
    private TextView hintView;
    private FiveRatingBar ratingBar;
    private TextView nextButton;

    public FeedbackDialog() {
        feedbackEmail = "feedback@support.example";
    }

    /**
     * The score is sent as a string; for example, 3 becomes "3". This runs on every rating change,
     * including a change back to 0.
     */
    private void reportRating(int rating) {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("score", rating + "");
        AnalyticsTracker.logEvent("app_rate", parameter);
    }
    private void bindViews(View view) {

        cancelButton = view.findViewById(R.id.btn_cancel_feedback);
        titleView = view.findViewById(R.id.tv_title_feedback);
        hintView = view.findViewById(R.id.tv_hint_feedback);
        ratingBar = view.findViewById(R.id.rb_feedback);
        nextButton = view.findViewById(R.id.btn_next_feedback);

        ratingBar.setOnRatingListener(new FiveRatingBar.OnRatingListener() {
            @Override
            public void onRatingChanged(int ratingStar) {
                // Compares against the bar's own maximum rather than a fixed number, so only a
                // full rating counts as the review case.
                int maxStar = ratingBar.getMaxStar();
                int visibility = View.VISIBLE;
                if (ratingStar == maxStar) {
                    titleView.setText(getString(R.string.thank_you_for_rating_us));
                    hintView.setText(getString(R.string.write_a_review));
                    nextButton.setText(getString(R.string.write_a_review_button));

                } else if (ratingStar > 0) {
                    titleView.setText(getString(R.string.thank_you_for_rating_us));
                    hintView.setText(getString(R.string.write_a_feedback));
                    nextButton.setText(getString(R.string.write_a_feedback_button));
                } else {
                    titleView.setText(getString(R.string.enjoy_your_game));
                    hintView.setText(getString(R.string.tap_a_star_to_rate_us));
                    // With zero stars the button is cleared and hidden, so no next action is
                    // possible until a star is tapped.
                    nextButton.setText(null);
                    visibility = View.GONE;
                }
                nextButton.setVisibility(visibility);
                reportRating(ratingStar);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> values = new HashMap<>();
                values.put("Action", "Return");
                AnalyticsTracker.logEvent("Rate_page_shown", values);
                getDialog().dismiss();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same full-rating test as the listener, so the action matches the label
                // the button showed.
                if (ratingBar.getRatingStar() == ratingBar.getMaxStar()) {
                    openStorePage();
                } else {
                    sendFeedbackEmail();
                }
            }
        });
    }

    private void reportPageShown() {
        AnalyticsTracker.logEvent("app_rate_page_show");
    }

    private void sendFeedbackEmail() {
        Map<String, String> actionValue = new HashMap<>();
        actionValue.put("Action", "Feedback");
        String deviceType;
        // Stays null if the package lookup fails; the subject then contains "null" in its place.
        String versionName = null;
        String osVersion;
        Uri uri = Uri.parse("mailto:" + feedbackEmail);

        AnalyticsTracker.logEvent("Rate_page_shown", actionValue);
        deviceType = isTablet() ? "Android-Tablet" : "Android-Phone";

        try {
            versionName = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        osVersion = Build.VERSION.RELEASE;
        // Packs version, device type and OS release into the subject. For example, version 2.1 on
        // a phone running 9 gives PixelColor(2.1)(Android-Phone)(9).
        String subject = "PixelColor(" + versionName + ")(" + deviceType + ")(" + osVersion + ")";
        // ACTION_SENDTO with a mailto URI narrows the handlers to email apps.
        Intent email = new Intent(Intent.ACTION_SENDTO, uri);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, "My Feedback:");
        // If no app can handle the intent, startActivity would throw ActivityNotFoundException, so
        // a thank-you toast is shown instead.
        if (email.resolveActivity(getActivity().getPackageManager()) != null) {
            String title = "Select email application.";
            startActivity(Intent.createChooser(email, title));
        } else {
            Toast.makeText(getActivity(), "Thanks for rating us.", Toast.LENGTH_SHORT).show();
        }
        // The dialog closes in both branches, whether or not an email app was found.
        getDialog().dismiss();
    }

    private void openStorePage() {
        Map<String, String> values = new HashMap<>();
        values.put("Action", "WriteReview");
        AnalyticsTracker.logEvent("Rate_page_shown", values);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the market scheme first. If nothing resolves it, the same details page is opened
        // as a web URL, and if that fails too, only a toast is shown.
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
            ReportLogger.log("dcp", "google play");
        } else {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {  //可以接受
                ReportLogger.log("dcp", "没有google play,打开浏览器");
                startActivity(intent);
            } else {  //没有应用可以接受 我们的Intent
                ReportLogger.log("dcp", "没浏览器也没有googlePlay");
                Toast.makeText(getActivity(), "Thanks for rating us", Toast.LENGTH_SHORT).show();
            }
        }
        // As with feedback, the dialog closes on every outcome.
        getDialog().dismiss();
    }

    private boolean isTablet() {
        int largeBit = Configuration.SCREENLAYOUT_SIZE_LARGE;
        int layoutBits = AppFramework.getContext().getResources().getConfiguration().screenLayout;
        // Masks out the screen-size bits and treats large and larger as tablet. For example,
        // SIZE_NORMAL (2) is below SIZE_LARGE (3) and gives phone, while SIZE_XLARGE (4) gives
        // tablet.
        return (layoutBits & Configuration.SCREENLAYOUT_SIZE_MASK) >= largeBit;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Overrides back handling so the back key logs the same "Return" event as the cancel
        // button before dismissing.
        Dialog dialog = new Dialog( getActivity(), getTheme() ){
            @Override
            public void onBackPressed() {
                Map<String, String> values = new HashMap<>();
                values.put("Action", "Return");
                AnalyticsTracker.logEvent("Rate_page_shown", values);
                dismiss();
            }
        };
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feature request has to come before the dialog's content is set, so it runs first in
        // onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        CommonUtils.removeDialogDivider(getDialog());

        View view = inflater.inflate(R.layout.dialog_feedback_layout, container);
        bindViews(view);
        // Logged each time the view is created.
        reportPageShown();
        return view;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
