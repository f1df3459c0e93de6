/*
 * Plays back the recording of a finished painting and offers saving it as a video, sharing its
 * image to Instagram or another app, and rating it. onCreate runs initViews, initData and
 * initViewsClick in that order, because initData and the listeners use the views found first.
 * onResume restarts playback and hides the replay button until RecordView reports completion. The
 * two completion flags are shared by the click handler, so a successful video export or image
 * preparation is not repeated on later taps. Each export shows the loading dialog until its
 * callback runs.
 */
package com.norsalix.game.colorfy.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.Layout.FiveRatingBar;
import com.norsalix.game.colorfy.activities.activitytools.ShowingView;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.core.PictureCatalog;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.file.FileUris;
import com.norsalix.game.colorfy.dialog.LoadingDialog;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;
import com.norsalix.game.colorfy.painting.view.RecordView;
import com.norsalix.game.colorfy.video.VideoExporter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RecordActivity extends com.ihs.app.framework.activity.BaseAppCompatActivity {
    private static final String TAG = "RecordActivity";
    private PaintingPicture mPictureMeta;
    private FiveRatingBar mRbRating;
    private RecordView mRecordView;

    private ImageView mBackButton;
    private ImageView mReplayButton;
    private ImageView mDownloadButton;

    private ImageView mInsButton;
    private ImageView mOthersButton;

    /**
     * Set only from export callbacks; a failed export leaves it false so the next tap retries.
     */
    private boolean mVideoComplete = false;
    private boolean mBitmapComplete = false;
    private TextView mDescriptionText;
    private LoadingDialog mLoadingDialog;
    private StartActivity.ShowDrawingActivitySource mSource;


    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mBackButton) {
                EventLogger.logClick("share_cancel");
                finish();
            } else if (v == mReplayButton) {
                mReplayButton.setVisibility(View.INVISIBLE);
                mRecordView.start();
            } else if (v == mDownloadButton) {
                EventLogger.logClick("share_save");
                // A successful earlier export blocks a second one and only shows a notice.
                if (mVideoComplete){
                    Toast.makeText(RecordActivity.this, "Video has already been downloaded.", Toast.LENGTH_SHORT).show();
                } else {
                    mLoadingDialog.show();
                    VideoExporter.exportVideo(mPictureMeta, (result, success) -> {
                        mLoadingDialog.dismiss();
                        mVideoComplete = success;
                        if (success) {
                            Toast.makeText(RecordActivity.this, R.string.record_video_download_success, Toast.LENGTH_SHORT).show();
                        }
                    });
                    // 10 秒后强制关闭加载框
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            mLoadingDialog.dismiss();
                        }
                    }, 10000);
                }
            } else if (v == mInsButton) {
                EventLogger.logClick("share_insragram");
                if (mBitmapComplete) {
                    goIns();
                } else {
                    mLoadingDialog.show();
                    // goIns runs even when preparation fails, and its file-exists check then
                    // reports the failure.
                    VideoExporter.prepareImage(mPictureMeta, (result, success) -> {
                        mLoadingDialog.dismiss();
                        mBitmapComplete = success;
                        goIns();
                    });
                }
            } else if (v == mOthersButton) {
                EventLogger.logClick("share_other");
                if (mBitmapComplete) {
                    goOther();
                } else {
                    mLoadingDialog.show();
                    VideoExporter.prepareImage(mPictureMeta, (result, success) -> {
                        mLoadingDialog.dismiss();
                        mBitmapComplete = success;
                        goOther();
                    });
                }


            }
        }
    };

    /**
     * Shares the prepared image file, whose path comes from the picture id, straight to the
     * Instagram app. Setting the package limits the intent to that app. If it is not installed,
     * resolveActivity returns null and a toast is shown instead of a crash. Playback stops only
     * once the share actually starts.
     */
    private void goIns() {
        File file = new File(VideoExporter.getFilePath(mPictureMeta.getId()));
        if (file.exists()){
            Uri insUri = Uri.parse("http://instagram.com");
            Uri fileUri =FileUris.getUriForFile(RecordActivity.this, file);
            Intent share = new Intent(Intent.ACTION_SEND, insUri);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            share.setPackage("com.instagram.android");
            if (share.resolveActivity(getPackageManager()) != null){
                startActivity(share);
                mRecordView.stop();
            } else {
                Toast.makeText(getApplicationContext(), R.string.ins_cannot_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Failed to get image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs a share event with the picture type, then opens the system chooser with the image and a
     * share text.
     */
    private void goOther() {
        // 用户分享事件
        Map<String, String> map = new HashMap<>();
        map.put("pic_classification", AnalyticsEvents.getPictureType(mPictureMeta));
        com.ihs.app.analytics.AnalyticsTracker.logEvent("picture_share_button_click", map);

        // 分享更多
        File file = new File(VideoExporter.getFilePath(mPictureMeta.getId()));
        if (file.exists()){
            Uri uri = FileUris.getUriForFile(this, file);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));

            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.share_dialog_title));
            // Lets whichever app is chosen read the content URI built from the file.
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(chooserIntent);
            // Playback stops while the user is away; onResume starts it again on return.
            mRecordView.stop();
        } else {
            Toast.makeText(this, "Failed to get image.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the picture id and show source from the launch intent. Source.valueOf throws if the
     * source extra is missing or does not match a constant, so callers must always pass it.
     */
    private void initData() {
        Intent intent = getIntent();
        String id = intent.getStringExtra("PICTURE_ID");
        mPictureMeta = PictureCatalog.getCatalog().getPicture(id);
        StartActivity.ShowDrawingActivitySource.Source source = StartActivity.ShowDrawingActivitySource.Source.valueOf(intent.getStringExtra(StartActivity.SHOW_SOURCE_KEY));
        mSource = new StartActivity.ShowDrawingActivitySource(source, null);
        // The source extra is optional and stays null when absent.
        if (intent.hasExtra(StartActivity.SHOW_SOURCE_EXTRA_KEY)) {
            mSource.setExtra(intent.getStringExtra(StartActivity.SHOW_SOURCE_EXTRA_KEY));
        }
        mRecordView.setPictureData(id);
        mRecordView.setRecordCompleteListener(new RecordView.RecordCompleteListener() {
            @Override
            public void onComplete() {
                mReplayButton.setVisibility(View.VISIBLE);
            }
        });

        AnalyticsEvents.logPictureSharePageShow(mSource, mPictureMeta, true);
    }

    private void initViews() {
        mRecordView = findViewById(R.id.record_view);
        mBackButton = findViewById(R.id.btn_back);
        mReplayButton = findViewById(R.id.btn_replay);
        mDownloadButton = findViewById(R.id.btn_download);
        mInsButton = findViewById(R.id.btn_ins);
        mOthersButton = findViewById(R.id.btn_others);
        mRbRating = findViewById(R.id.rb_record_rating);
        mDescriptionText = findViewById(R.id.record_view_grade_description);
        // Holds the prompt text until a rating is given, when it is replaced by the finished text.
        mDescriptionText.setText(CommonUtils.getFormattedString(R.string.record_view_grade_description, "Share_Rate_Content1"));
        mLoadingDialog = new LoadingDialog(this, R.style.VideoProgressDialog);
    }

    private void initViewsClick() {
        mBackButton.setOnClickListener(mClickListener);
        mReplayButton.setOnClickListener(mClickListener);

        mDownloadButton.setOnClickListener(mClickListener);
        mInsButton.setOnClickListener(mClickListener);
        mOthersButton.setOnClickListener(mClickListener);
        mRbRating.setOnRatingListener(new FiveRatingBar.OnRatingListener() {
            @Override
            public void onRatingChanged(int newRating) {
                mDescriptionText.setText(CommonUtils.getFormattedString(R.string.record_view_grade_finished_description, "Share_Rate_Content2"));
                Map<String, String> map = new HashMap<>();
                map.put(mPictureMeta.isAnimated() ? "animated_score" : "static_score", newRating + "");
                com.ihs.app.analytics.AnalyticsTracker.logEvent("picture_rate", map);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        initViews();
        initData();
        initViewsClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not outlive the activity's window; stopSafely halts
        // playback.
        mLoadingDialog.dismiss();
        if (mRecordView != null){
            mRecordView.stopSafely();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a share app replays from the start.
        mRecordView.start();
        mReplayButton.setVisibility(View.GONE);
        ShowingView.setCurrentShowingView(ShowingView.ShowingViewEnum.SHARE);
    }
}
