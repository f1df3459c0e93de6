/*
 * Shows a full-screen tip dialog that explains how to use a prop, with a looping tutorial video.
 * The prop comes from the "Tis_Dialog_Props_Type" argument and defaults to "bomb". The string
 * "bomb" selects the bomb texts and video, and any other string selects the bucket ones.
 * onCreateView reads the argument, styles the window, binds the views, wires the dismiss button
 * and fills in the texts from PaintingConfig. The video is started in onResume, not in
 * onCreateView, and it restarts whenever it finishes.
 */
package com.norsalix.game.colorfy.dialog;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.painting.PaintingConfig;

/**
 * 提示弹窗，提示如何使用道具
 */
public class PropsTipDialog extends android.support.v4.app.DialogFragment {

    private TextView contentText;
    private TextView titleText;
    private VideoView videoView;
    private TextView startButton;

    /**
     * Raw resource ids that playVideo places in an android.resource URI.
     */
    private int bombVideoRes = R.raw.props_tip_bomb;
    private int bucketVideoRes = R.raw.props_tip_bucket;

    /**
     * Both bindTexts and playVideo test this with equals("bomb"), so both pick the same prop.
     */
    private String propsType = "bomb";

    private void bindViews(View rootView) {
        titleText = rootView.findViewById(R.id.props_tip_dialog_title_text);
        videoView = rootView.findViewById(R.id.props_tip_dialog_video);
        contentText = rootView.findViewById(R.id.props_tip_dialog_content);
        startButton = rootView.findViewById(R.id.props_tip_dialog_start_btn);
        // The start button gets the Avenir typeface from CommonUtils.
        startButton.setTypeface(CommonUtils.getAvenirTypeface());
    }

    /**
     * Called before the fragment's view becomes the dialog content, because the no-title feature
     * must be requested before content is added. The transparent, full-size window lets the layout
     * cover the screen.
     */
    private void setupWindow() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        assert window != null;
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        CommonUtils.removeDialogDivider(getDialog());
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindTexts() {
        if (propsType.equals("bomb")) {
            titleText.setText(PaintingConfig.getDrawBombTipTitle());
            contentText.setText(PaintingConfig.getDrawBombTipContent());
            startButton.setText(PaintingConfig.getDrawBombTipButton());
        } else {
            titleText.setText(PaintingConfig.getDrawBucketTipTitle());
            contentText.setText(PaintingConfig.getDrawBucketTipContent());
            startButton.setText(PaintingConfig.getDrawBucketTipButton());
        }
    }

    private void setupClickListener() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PropsTipDialog.this.dismiss();
            }
        });
    }

    private void playVideo() {
        videoView.setZOrderOnTop(true);
        if (propsType.equals("bomb")) {
            videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + bombVideoRes));
        } else {
            videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + bucketVideoRes));
        }
        // Playback starts before the listener is attached. Each completion then calls start again,
        // which makes the video loop.
        videoView.start();
        // 播放结束后循环播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.start();
            }
        });
    }

    @Override
    public void show(android.support.v4.app.FragmentManager manager, String tag) {
        // If commit throws IllegalStateException, for example after the host's state is saved, the
        // exception is ignored and the dialog stays hidden.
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
        // The argument is read before inflation and binding because bindTexts depends on
        // propsType.
        Bundle bundle = getArguments();
        if (bundle != null) {
            propsType = bundle.getString("Tis_Dialog_Props_Type");
        }
        View v = inflater.inflate(R.layout.props_tips_dialog, container);

        setupWindow();
        bindViews(v);
        setupClickListener();
        bindTexts();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets the URI again and plays from the start, so the video also starts again
        // after the app returns from the background.
        playVideo();
    }
}
