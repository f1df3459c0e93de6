/*
 * Shows the first-run guide: a full-screen dialog with a looping intro video, a title, a
 * description and a start button. Their texts come from remote config, with string resources as
 * defaults. onStart schedules the start button to become visible after a configured delay.
 * Pressing it logs the click and a bucketed count of how long the guide was open, then closes the
 * dialog. Outside touches and the back key do not close it, and video playback restarts on
 * completion and on resume.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.bongolight.pixelcoloring.R;
import com.badoo.mobile.util.WeakHandler;
import com.ihs.app.analytics.AnalyticsTracker;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IntroDialog extends DialogFragment {
    private TextView startButton;
    /**
     * Set when the fragment object is constructed and used as the start of the show-time
     * measurement.
     */
    private Date createdAt = new Date();
    private VideoView videoView;
    /**
     * Created in onCreateView. onStart posts to it, which relies on onCreateView having run first
     * in the fragment lifecycle.
     */
    private WeakHandler delayedRunner;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.dialog_introduction, container);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        CommonUtils.removeDialogDivider(getDialog());
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        startButton = rootView.findViewById(R.id.introduce_dialog_start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> values = new HashMap<>();
                values.put("Home_NewbieGuide", "Got_it");
                AnalyticsTracker.logEvent("NewbieGuide_button_click", values);

                Date current = new Date();
                values = new HashMap<>();
                // Whole seconds since creation; for example, 4500 ms gives 4. formatRange then
                // places that value against the bounds 0, 3, 6 and 10.
                int diffSeconds = (int) (current.getTime() - createdAt.getTime()) / 1000;
                String interval = CommonUtils.formatRange(diffSeconds, new int[]{0, 3, 6, 10});
                values.put("Home_NewbieGuide", interval);
                AnalyticsTracker.logEvent("NewbieGuide_show_time", values);

                // Sandbox funnel step "3" is logged on this click. Step "2" is logged when the
                // guide is shown.
                if (FeatureConfig.isDoubleClickSandBox()) {
                    AnalyticsEvents.logSandboxLossOfNewUsers("3");
                }

                dismissAllowingStateLoss();
            }
        });
        startButton.setTypeface(CommonUtils.getAvenirTypeface());
        // Uses the remote config value at this key path, falling back to the resource string.
        String startString = ConfigManager.getString(getString(R.string.introduce_start_button),
                new String[]{"Home_Window_NewbieGuide_Button"});
        startButton.setText(startString);

        videoView = rootView.findViewById(R.id.introduce_dialog_video);
        // Places the video surface on top of the window so it is drawn over the transparent dialog
        // rather than behind it.
        videoView.setZOrderOnTop(true);
        // android.resource URIs address a raw resource by package name followed by its numeric id,
        // for example <package>/<id>.
        String videoFolder = "android.resource://" + getContext().getPackageName() + "/";

        String path;
        if (FeatureConfig.isSandBoxEnabled()) {
            path = videoFolder + R.raw.introduce_sandbox;
        } else {
            path = videoFolder + R.raw.introduce;
        }
        videoView.setVideoURI(Uri.parse(path));
        videoView.start();

        // Starting again on completion makes the video loop.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        TextView title = rootView.findViewById(R.id.introduce_dialog_title);
        String titleString = ConfigManager.getString(getString(R.string.introduce_title),
                new String[]{"Home_Window_NewbieGuide_Title"});
        title.setText(titleString);

        TextView content = rootView.findViewById(R.id.introduce_dialog_textview_description);
        String introduceString = ConfigManager.getString(getString(R.string.introduce_description),
                new String[]{"Home_Window_NewbieGuide_Text"});
        content.setText(introduceString);

        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true for BACK consumes it, so back does not close the guide. Other
                // keys return false and are handled normally.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        delayedRunner = new WeakHandler();
        Map<String, String> values = new HashMap<>();
        values.put("Home_window", "show");
        AnalyticsTracker.logEvent("NewbieGuide_page_show", values);

        if (FeatureConfig.isDoubleClickSandBox()) {
            AnalyticsEvents.logSandboxLossOfNewUsers("2");
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(videoView != null) {
            // Resumes playback whenever the dialog returns to the foreground.
            videoView.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The delay comes from config and defaults to 1000 ms.
        int delayMillis = ConfigManager.getInt(1000,
                new String[]{"Application", "NewbieGuide",
                        "Window_NewbieGuide_Button_show"});

        Runnable showButtonRunner = new Runnable() {
            @Override
            public void run() {
                startButton.setVisibility(View.VISIBLE);
            }
        };
        // Posted on every onStart, so each return to the foreground schedules the reveal again.
        delayedRunner.postDelayed(showButtonRunner, delayMillis);
    }
}
