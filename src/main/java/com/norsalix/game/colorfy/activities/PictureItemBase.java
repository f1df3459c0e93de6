/*
 * Holds one picture tile in a RecyclerView grid, made of the picture, a lock badge and the click
 * behavior that opens the painting screen or offers an unlock by reward video. update stores the
 * meta and position, shows the badge when the picture is locked, and loads a preview. When the
 * painting in progress is the same picture, its in-memory preview is used; otherwise a saved
 * user-mask file is read, and the result is scaled and passed to ImageLoader. Clicking an unlocked
 * tile opens it through MainActivity. A locked tile shows UnlockDialogFragment, or shows
 * NoVideoDialog when the device is online but no reward video is ready. The badge drawable id is
 * resolved once by reflection and shared by all instances through a static field.
 */
package com.norsalix.game.colorfy.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.analytics.Analytics;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.utils.DataBundle;
import com.norsalix.game.colorfy.PaintingManager;
import com.norsalix.game.colorfy.ResourceIds;
import com.norsalix.game.colorfy.dialogs.NoVideoDialog;
import com.norsalix.game.colorfy.framework.ads.RewardVideoManager;
import com.norsalix.game.colorfy.framework.config.ThemeConfig;
import com.norsalix.game.colorfy.framework.util.ImageLoader;
import com.norsalix.game.colorfy.framework.util.UiHelper;
import com.norsalix.game.colorfy.model.PictureMeta;
import com.norsalix.game.colorfy.painting.model.Painting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class PictureItemBase extends RecyclerView.ViewHolder{
    private Context mContext;
    /**
     * Resolved on the first construction: 0 means not yet resolved, -1 means the lookup failed.
     */
    public static int mBadgeResID;
    public View mPictureItem;
    public ImageView mPicture;
    public ImageView mBadge;
    private PictureMeta mPictureMeta;
    /**
     * 0 means no size was set, in which case setNormalPicture scales the preview to 350 pixels.
     */
    private int mDstWidth = 0;
    private int mDstHeight = 0;
    private String mType;
    private int mPosition = 0;
    /**
     * updateItemPicture compares these with ==, so callers must pass these same String objects as
     * the type.
     */
    public static String MY_ART_TYPE = "my_art_type";
    public static String NORMAL_TYPE = "normal_type";
    /**
     * Notification name sent after a reward video unlocks a picture, carrying that picture's id.
     */
    private static final String UPDATE_DISPLAY_IMAGE="need_to_update_top_images";

    public PictureItemBase(Context context,String type,View pictureItem) {
        super(pictureItem);
        mContext = context;
        mPictureItem = pictureItem;
        // The listener reads mPictureMeta at click time, so it acts on whatever meta the last
        // update call stored.
        registerClickListener();
        mPicture = (ImageView) mPictureItem.findViewById(R.id.picture_item_bg);
        mBadge = (ImageView) mPictureItem.findViewById(R.id.picture_item_badge);
        mType = type;

        if (mBadgeResID == 0) {
            try {
                // Reads the static int field of ResourceIds.Drawables named by the theme's badge
                // name; for a static field, the argument passed to getInt is ignored.
                Field badgeField = ResourceIds.Drawables.class.getDeclaredField(ThemeConfig.getBadgeName());
                mBadgeResID = badgeField.getInt(badgeField);
            } catch (NoSuchFieldException e1) {
                mBadgeResID = -1; //-1 is illegal resource id, will has no badge is shown.
                e1.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                mBadgeResID = -1;
            }
        }
    }

    /**
     * The meta is stored first because the click listener and the picture loading both read it.
     */
    public void update(PictureMeta meta, int position) {
        setmPictureMeta(meta);
        setPosition(position);
        updateBadge(!meta.isUnlocked());
        updateItemPicture(meta);
    }

    public void setmPictureMeta(PictureMeta mPictureMeta) {
        this.mPictureMeta = mPictureMeta;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void registerClickListener() {
        mPictureItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPictureMeta.isUnlocked()) {
                    Log.d("dcp", "here is unlock");
                    ((MainActivity)mContext).showPattingActivity(mPictureMeta);
                } else if (!UiHelper.isNetworkAvailable(com.ihs.app.framework.AppContext.get())) {
                    Log.d("dcp", "here is network bad");
                    new UnlockDialogFragment(PictureItemBase.this).
                            show(((MainActivity)mContext).getFragmentManager(), "");
                } else {
                    // When online with no reward video ready, a failure event is logged and
                    // NoVideoDialog is shown instead of the unlock dialog.
                    if (!RewardVideoManager.getInstance().hasVideo()) {
                        Log.d("dcp", "here is network ok no video");
                        Map<String, String> map = new HashMap<>();
                        map.put("Message", "Cant fetch a Video");
                        Analytics.logEvent("Reward_video_fail_show", map);
                        new NoVideoDialog().
                                show(((MainActivity)mContext).getFragmentManager(), "");
                    } else {
                        Log.d("dcp", "here is network ok has video");
                        new UnlockDialogFragment(PictureItemBase.this).
                                show(((MainActivity)mContext).getFragmentManager(), "");
                    }
                }
            }
        });
    }

    public View getPictureItemView() {
        return mPictureItem;
    }

    /**
     * An unlocked tile clears the badge with a transparent image; a locked one uses mBadgeResID,
     * which is -1 if the lookup failed.
     */
    public void updateBadge(boolean hasLock) {
        if (!hasLock) {
            mBadge.setImageResource(android.R.color.transparent);
        } else {
            mBadge.setImageResource(mBadgeResID);
        }
    }

    /**
     * Static and public so the framework can recreate it. A recreated dialog has no tile to unlock
     * and closes.
     */
    @SuppressLint("ValidFragment")
    public static class UnlockDialogFragment extends DialogFragment {
        private ImageView cancelButton;
        private ImageView coverImage;
        private TextView tryLaterButton;
        private TextView unlockText;

        private ImageView coverPictureView;
        private ImageView cancelRewardButton;
        private TextView watchVideoButton;
        private TextView unlockVideoText;
        private Context context;
        private PictureItemBase holder;

        /**
         * No-argument constructor used when the framework recreates the fragment; holder stays
         * null.
         */
        public UnlockDialogFragment() {
        }

        UnlockDialogFragment(PictureItemBase holder) {
            this.holder = holder;
        }

        @Override
        public void onAttach(Activity activity) {
            // Kept so the reward callback can reach MainActivity after the video.
            context = activity;
            super.onAttach(activity);

        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final
        ViewGroup container, Bundle savedInstanceState) {
            if (holder == null) {
                dismissAllowingStateLoss();
                return null;
            }
            final Window window = getDialog().getWindow();

            if (null != window) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The layout is chosen once, at creation, by network state: the reward-video layout
            // when online, the network-status layout otherwise.
            if (com.norsalix.game.colorfy.framework.util.UiHelper.isNetworkAvailable(getActivity())) {
                getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);//must before set content view
                View view = inflater.inflate(R.layout.rewardvide0dialog, container);
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                com.norsalix.game.colorfy.framework.util.UiHelper.setupFullScreen(getDialog());
                bindRewardViews(view);
                return view;

            } else {
                getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); //must before set content view

                View view = inflater.inflate(R.layout.network_status_dialog, container);
                window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                com.norsalix.game.colorfy.framework.util.UiHelper.setupFullScreen(getDialog());
                bindNetworkViews(view);
                return view;
            }

        }

        public void bindNetworkViews(View view) {
            tryLaterButton = (TextView) view.findViewById(R.id.try_later_button);
            tryLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                }
            });

            cancelButton = (ImageView) view.findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                }
            });

            coverImage = (ImageView) view.findViewById(R.id.cover);
            // Reuses the tile's current drawable as the dialog's cover image.
            coverImage.setImageDrawable(holder.mPicture.getDrawable());
            unlockText = (TextView) view.findViewById(R.id.unlock);
            unlockText.setTypeface(UiHelper.getTypeface());

            tryLaterButton.setTypeface(UiHelper.getTypeface());
        }

        public void bindRewardViews(View view) {
            cancelRewardButton = (ImageView) view.findViewById(R.id.cancel_reward);
            cancelRewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            coverPictureView = (ImageView) view.findViewById(R.id.cover_picture);
            coverPictureView.setImageDrawable(holder.mPicture.getDrawable());
            watchVideoButton = (TextView) view.findViewById(R.id.watch_video_button);
            watchVideoButton.setTypeface(UiHelper.getTypeface());
            watchVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    watchVideo();
                }
            });
            unlockVideoText = (TextView) view.findViewById(R.id.textview_unlock);
            unlockVideoText.setTypeface(UiHelper.getTypeface());
        }

        private void watchVideo() {
            // The network is checked again at click time; if it has dropped since the dialog
            // opened, only the text changes and the dialog stays open.
            if (!UiHelper.isNetworkAvailable(com.ihs.app.framework.AppContext.get())) {
                unlockVideoText.setText(getString(R.string.Network_not_available));
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("Source", "Unlock_Window");
            Analytics.logEvent("Reward_video_will_show", map);

            // On reward, the painting opens and the picture id is broadcast on the update-display
            // notification so other views can refresh.
            RewardVideoManager.getInstance().showVideo(false, new RewardVideoManager.RewardListener() {
                @Override
                public void onRewarded() {
                    ((MainActivity)context).showPattingActivity(holder.mPictureMeta);

                    DataBundle bundle = new DataBundle();
                    bundle.putString("picture_id", holder.mPictureMeta.getId());
                    NotificationCenter.sendNotification(UPDATE_DISPLAY_IMAGE, bundle);
                }

                @Override
                public void onClosed() {

                }
            }, 0);

            // The dialog closes right after the video is requested, not when the video ends.
            dismiss();
        }

    }

    public void updateItemPicture(PictureMeta meta) {
        // A type string other than the two constants loads no picture at all.
        if (mType == MY_ART_TYPE) {
            setMyArtPicture(meta);
        } else if (mType == NORMAL_TYPE) {
            setNormalPicture(meta);
        }
    }

    public void setNormalPicture(PictureMeta meta) {
        String pictureId = ImageLoader.getImageKey(meta.getId());

        Painting currentPaintController = PaintingManager.getInstance().getCurrentPainting();
        Bitmap currentPreview = null;
        if (currentPaintController != null) {
            // When the open painting is this picture, its live preview is used, so the tile shows
            // current progress; any other picture falls back to the saved mask file.
            if (currentPaintController.getPictureId().equals(meta.getId())) {
                currentPreview = currentPaintController.getPreviewBitmap();
            } else {
                currentPreview = loadPreviewUserMask(meta);
            }
        } else {
            currentPreview = loadPreviewUserMask(meta);
        }


        // A null preview is passed on as is. Otherwise it is scaled to dstWidth by dstHeight, for
        // example 350 by 350 when no size was set, without keeping the aspect ratio, and with
        // filtering off, so pixels are not blended.
        if (currentPreview != null) {
            int dstWidth;
            int dstHeight;
            dstWidth = mDstWidth == 0 ? 350 : mDstWidth;
            dstHeight = mDstHeight == 0 ? 350 : mDstHeight;

            currentPreview = Bitmap.createScaledBitmap(currentPreview, dstWidth, dstHeight, false);
        }

        // The key identifies the image for ImageLoader, and the preview may be null; the raw size
        // fields are passed through, so 0 is possible.
        ImageLoader.displayImage(mPicture, pictureId, currentPreview, mPicture,
                mDstWidth, mDstHeight);
    }

    public void setMyArtPicture(PictureMeta meta) {
        // My-art tiles use the same preview logic as normal tiles.
        setNormalPicture(meta);
    }

    public void setRootViewWrapContent() {
        // Changes the tile's current layout params in place so it wraps its content in both
        // directions.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) mPictureItem.getLayoutParams();
        params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        params.width = RecyclerView.LayoutParams.WRAP_CONTENT;
    }


    private Bitmap loadPreviewUserMask(PictureMeta meta) {
        // The path is the app's files directory, then the picture's folder name, then its id as
        // the file name.
        String pathname = com.ihs.app.framework.AppContext.get().getFilesDir() + "/"
                + meta.getFolderName() + "/" + meta.getId();
        File previewUserMaskFile = new File(pathname);
        // When no saved file exists, the result is null, and setNormalPicture passes that through
        // unscaled.
        if (previewUserMaskFile.exists()) {
            FileInputStream fiStream = null;
            try {
                fiStream = new FileInputStream(pathname);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            }
            // Decoded while the stream is still open; the stream is closed afterwards.
            Bitmap previewUserMask = BitmapFactory.decodeStream(fiStream);
            try {
                if (fiStream != null) {
                    fiStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // BitmapFactory returns an immutable bitmap by default, so a mutable copy is returned.
            previewUserMask = previewUserMask.copy(previewUserMask.getConfig(), true);
            return previewUserMask;
        }
        return null;

    }
}
