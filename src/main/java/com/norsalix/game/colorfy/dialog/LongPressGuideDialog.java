/*
 * Shows the hold-and-swipe colouring guide: a full-screen dialog with a looping video, a
 * config-driven title, text and button, and a continue button revealed after a configured delay.
 * onCreateView binds and starts everything, blocks the back key and outside touches, and writes a
 * preference flag marking the guide as seen. Pressing continue dismisses the dialog and logs how
 * long it was open. The delayed reveal runs on a Handler, and any pending reveal is removed in
 * onDestroy.
 */
package com.norsalix.game.colorfy.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.ihs.app.analytics.AnalyticsTracker;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LongPressGuideDialog extends DialogFragment {

    private static String videoUriPrefix = "android.resource://";

    /**
     * Read once when the instance is constructed. It defaults to 1000 ms and uses the same config
     * key path as the intro guide's button delay.
     */
    private final int delayMillis = ConfigManager.getInt(1000,
            new String[]{"Application", "NewbieGuide",
                    "Window_NewbieGuide_Button_show"});

    private VideoView videoView;
    // Raw resource id of the guide video
    private int videoRes = R.raw.guide_hold_swipe;
    private TextView continueButton;
    /**
     * Taken at construction rather than when the dialog appears, so the measured time includes any
     * delay before display.
     */
    private Date openedAt = new Date();
    /**
     * Set in onAttach. markLongPressGuideSeen dereferences it, so that method must run after
     * attach.
     */
    private Context context;

    /**
     * new Handler() binds to the looper of the thread that creates the fragment, so construction
     * has to happen on a thread with a looper, such as the main thread.
     */
    private Handler handler = new Handler();
    private Runnable showButtonTask = new Runnable() {
        @Override
        public void run() {
            continueButton.setVisibility(View.VISIBLE);
        }
    };

    private void setupDialogWindow() {
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Consuming BACK keeps the key from closing the guide.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });
    }

    private void markLongPressGuideSeen() {
        // Stores true under a key with the same name as the preferences file. It is written as
        // soon as the view is created, not when continue is tapped, and apply saves it
        // asynchronously.
        context.getSharedPreferences("LONGPRESS_CONFIG", Context.MODE_PRIVATE).edit()
                .putBoolean("LONGPRESS_CONFIG", true)
                .apply();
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

    public void bindViews(View rootView) {
        videoView = rootView.findViewById(R.id.videoview);
        videoView.setZOrderOnTop(true);
        // The URI is the prefix, then the package name, then "/", then the raw resource id.
        videoView.setVideoURI(Uri.parse(videoUriPrefix + getContext().getPackageName() + "/" + videoRes));
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });

        TextView title = rootView.findViewById(R.id.tips_dialog_title_text);
        String titleString = ConfigManager.getString(getString(R.string.tips_dialog_title),
                new String[]{"Draw_Window_NewbieGuide_Longtap_Title"});
        title.setText(titleString);

        TextView longPressTip = rootView.findViewById(R.id.tips_dialog_text_description);
        String description = ConfigManager.getString(getString(R.string.Hold_and_swipe_to_color_faster),
                new String[]{"Draw_Window_NewbieGuide_Longtap_Text"});
        longPressTip.setText(description);

        continueButton = rootView.findViewById(R.id.text_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> values = new HashMap<>();
                values.put("Draw_longtap", "Got_it");
                AnalyticsTracker.logEvent("NewbieGuide_button_click", values);
                // Dismissed before the timing is logged; the rest of this listener still runs
                // after dismiss returns.
                dismiss();

                Date current = new Date();
                values = new HashMap<>();
                // Whole seconds since construction, checked against one-second bounds from 0 to
                // 10; for example, 2500 ms gives 2.
                int elapsed = (int) (current.getTime() - openedAt.getTime()) / 1000;
                String interval =  CommonUtils.formatRange(elapsed,
                        new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
                values.put("Draw_longtap", interval);
                AnalyticsTracker.logEvent("NewbieGuide_show_time", values);
            }
        });
        String buttonText = ConfigManager.getString(getString(R.string.i_got_it),
                new String[]{"Draw_Window_NewbieGuide_Longtap_Button"});
        continueButton.setText(buttonText);

        // The reveal is scheduled each time the view is bound.
        handler.postDelayed(showButtonTask, delayMillis);

        Map<String, String> values = new HashMap<>();
        values.put("Draw_window", "longtap");
        AnalyticsTracker.logEvent("NewbieGuide_page_show", values);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        CommonUtils.removeDialogDivider(getDialog());

        View rootView = inflater.inflate(R.layout.dialog_press_guide, container);
        bindViews(rootView);
        setupDialogWindow();
        markLongPressGuideSeen();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending reveal before teardown. Nulling both fields afterwards makes a later
        // call skip this block.
        if (showButtonTask != null) {
            handler.removeCallbacks(showButtonTask);
            handler = null;
            showButtonTask = null;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Restarts the looping video when the fragment resumes.
        if (videoView != null) {
            videoView.start();
        }
    }
}
