/*
 * Drives one picture cell in a grid. updatePictureMeta binds a PaintingPicture and its source,
 * moves the status listener from the old picture to the new one, and redraws the red dot, new tag,
 * badge, gif icon, background and image. The image shown depends on FeatureConfig's color mode and
 * on the picture's paint state. A click opens the record or drawing activity for started pictures,
 * or a reward video dialog otherwise, and logs analytics including a daily click counter.
 * Listeners redraw only while the hosting activity is not destroyed.
 */
package com.norsalix.game.colorfy.activities.itembase;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bongolight.pixelcoloring.R;
import com.ihs.commons.notification.NotificationCenter;
import com.ihs.commons.notification.NotificationObserver;
import com.ihs.commons.utils.DataBundle;
import com.norsalix.game.colorfy.dialog.RewardVideoDialog;
import com.norsalix.game.colorfy.activities.MainActivity;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity;
import com.norsalix.game.colorfy.activities.activitytools.StartActivity.ShowDrawingActivitySource;
import com.norsalix.game.colorfy.activities.view.ScaledImageView;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PreviewState;
import com.norsalix.game.colorfy.core.picture.impl.ArtworkImpl;
import com.norsalix.game.colorfy.framework.ads.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotHelper;
import com.norsalix.game.colorfy.framework.analytics.AnalyticsEvents;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;
import com.norsalix.game.colorfy.framework.utils.ScaledImageLoader;
import com.norsalix.game.colorfy.framework.utils.SharedPrefs;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.lang.reflect.Field;

/**
 * Picture item base class, for handle all picture item logic.
 */
public class ItemBase {
  public final static String UNLOCK_WINDOW = "Unlock_Window";
  private final String TAG = "ItemBase";

  private Context mContext;
  private View mItemView;
  private ScaledImageView ivPicture;
  private ImageView ivBadge;
  private ImageView ivNewTag;
  private ImageView ivRedDot;
  private ImageView ivGif;
  private PaintingPicture mPictureMeta;
  private ShowDrawingActivitySource mSource;
  private boolean mNeedShowRedDot = false; // 需要显示小红点
  private boolean mNeedShowNewTag = false; // 需要显示New的小标签
  private int mBadgeRes = 0; // Badge显示的图片
  /**
   * Redraws the whole cell on any status change; once the activity is destroyed,
   * isActivityNotDestroyed unregisters this listener instead.
   */
  private PaintingPicture.StatusListener mPictureListener = new PaintingPicture.StatusListener() {
    @Override public void onStatusChanged(PaintingPicture.PictureStatus status) {
      if (isActivityNotDestroyed()) {
        updateView();
      }
    }
  };

  /**
   * mPictureMeta stays null until updatePictureMeta is called.
   */
  public ItemBase(Context context, View itemView) {
    mContext = context;
    mItemView = itemView;
    initItemView(); // 首先初始化item流程
    initPreviewColorPicture(); // 订阅染色的消息监听
  }

  // 根据图片的染色状态，返回对应的目标显示状态
  private PictureDisplayStatus getDefaultDisplayStatus() {
    // PAINTING maps to the layered in-progress image, FINISHED to the full-color image, and any
    // other state to line art.
    if (mPictureMeta.getPaintState() == ArtworkImpl.ArtworkState.PAINTING) {
      return PictureDisplayStatus.PAINTING_PICTURE;
    }
    return mPictureMeta.getPaintState() == ArtworkImpl.ArtworkState.FINISHED
        ? PictureDisplayStatus.COLOR_PICTURE : PictureDisplayStatus.GRAY;
  }

  // 更新图片时，根据配置决定图片的显示类型
  private PictureDisplayStatus getPictureDisplayStatus() {
    switch (FeatureConfig.getColorMode()) {
      // In button-press mode a changed preview state forces full color whatever the paint state;
      // otherwise the paint-state default applies.
      case BUTTON_PRESS_SHOW_COLOR_PICTURE:
        if (PreviewState.isChanged()) {
          return PictureDisplayStatus.COLOR_PICTURE;
        }
        return getDefaultDisplayStatus();
      case ALL_COLOR:
        // In all-color mode only in-progress pictures differ, showing their layered image; all
        // others show full color.
        if (mPictureMeta.getPaintState() == ArtworkImpl.ArtworkState.PAINTING) {
          return PictureDisplayStatus.PAINTING_PICTURE;
        }
        return PictureDisplayStatus.COLOR_PICTURE;
      default:
        return getDefaultDisplayStatus();
    }
  }

  // initiating view components of picture item
  private void initItemView() {
    ivPicture = (ScaledImageView) mItemView.findViewById(R.id.picture_item_bg);
    ivBadge = (ImageView) mItemView.findViewById(R.id.picture_item_badge);
    ivGif = (ImageView) mItemView.findViewById(R.id.gif_item_icon);
    ivRedDot = (ImageView) mItemView.findViewById(R.id.item_red_dot);
    ivNewTag = (ImageView) mItemView.findViewById(R.id.iv_daily_add);

    // Reflection reads the int field on BadgeResources named by the configured heart type; for a
    // static field the object argument to getInt is ignored. Any failure, such as no field with
    // that name, leaves -1. Since mBadgeRes starts at 0, the lookup runs once per instance.
    if (mBadgeRes == 0) {
      try {
        Field f = com.norsalix.game.colorfy.AppResources.BadgeResources.class.getDeclaredField(FeatureConfig
            .getHeartType());
        mBadgeRes = f.getInt(f);
      } catch (Exception e) {
        mBadgeRes = -1;
        e.printStackTrace();
      }
    }

    mItemView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Clicks are ignored until a picture is bound and its image drawable has loaded.
        if (mPictureMeta == null || ivPicture.getDrawable() == null) {
          return;
        }
        AnalyticsEvents.logPictureClick(mPictureMeta, mSource, true);
        if (FeatureConfig.isDoubleClickSandBox()) {
          AnalyticsEvents.logSandboxLossOfNewUsers("4");
        }
        // Completed pictures open the record activity by id, started ones reopen drawing, and
        // unstarted ones show the reward dialog, which requires the context to be a MainActivity.
        if (mPictureMeta.isStarted()) {
          if (mPictureMeta.isCompleted()) {
            StartActivity.showRecordActivity(mContext, mPictureMeta.getId(), mSource);
          } else {
            StartActivity.showDrawingActivity(mContext, mPictureMeta, mSource);
          }
        } else {
          RewardVideoDialog videoDialog = new RewardVideoDialog(mPictureMeta, mSource);
          videoDialog.show(((MainActivity) mContext).getSupportFragmentManager(), "");
        }

        // Reward clicks are logged only for the home-category and all-pictures sources; other
        // sources log nothing here.
        if (!mPictureMeta.isStarted()) {
          if (mSource.getSource() == ShowDrawingActivitySource.Source.HOME_CATEGORY) {
            EventLogger.logClick("home_reward");
          } else if (mSource.getSource() == ShowDrawingActivitySource.Source.CATEGORY_ALL_PICTURE) {
            EventLogger.logClick("category_reward");
          }
        }
        logImageSequenceNEvent();
      }
    });

  }

  // 订阅染色的消息监听
  private void initPreviewColorPicture() {
    // The preview observer is registered only in button-press color mode. Like the picture status
    // listener, it detaches itself once the host activity is destroyed.
    if (FeatureConfig.isButtonPressColorMode()) {
      NotificationCenter.addObserver("preview_color_changed",
          new NotificationObserver() {
            @Override
            public void onReceive(String name, DataBundle notification) {
              if (isActivityNotDestroyed()) {
                updateItemPicture();
              } else {
                NotificationCenter.removeObserver("preview_color_changed", this);
              }
            }
          });
    }
  }

  private boolean isActivityNotDestroyed() {
    boolean notDestroy = true;
    // A context that is not an Activity counts as alive.
    if (mContext instanceof Activity) {
      notDestroy = !((Activity) mContext).isDestroyed();
    }

    // This check also unregisters the status listener as a side effect when the activity is gone.
    if (!notDestroy && mPictureMeta != null) {
      mPictureMeta.removeStatusListener(mPictureListener, mContext);
    }

    return notDestroy;
  }

  // 加载黑白(线稿)图片
  private void loadGraphicsPicture() {
    // Animated pictures load the transformed gif, passing true for line art.
    // Others load the layered image with no thumbnail.
    if (mPictureMeta.isAnimated()) {
      ScaledImageLoader.loadImageWithTransform(mContext, ivPicture, mPictureMeta
          .getGifPath(), true);
    } else {
      ScaledImageLoader.loadLayeredImage(mContext, ivPicture, mPictureMeta.getPicturePath(),
          null);
    }
  }

  // 加载原图
  private void loadOriginPicture() {
    // Animated pictures load the gif with false for the line-art flag, and others load the plain
    // picture path.
    if (mPictureMeta.isAnimated()) {
      ScaledImageLoader.loadImageWithTransform(mContext, ivPicture, mPictureMeta
          .getGifPath(), false);
    } else {
      ScaledImageLoader.loadImage(mContext, ivPicture, mPictureMeta.getPicturePath());
    }
  }

  private void logImageSequenceFlurry(String nameStr) {
    AutopilotHelper.logAppEvent(nameStr);
  }

  private void logImageSequenceNEvent() {
    // The counter resets to 0 on the first call of the day, then counts clicks. Example: stored 4
    // becomes 5 and logs "image_sequence_5"; stored 5 becomes 6 and logs nothing. Only the counts
    // 1, 2, 3, 5, 8, 13 and 21 produce events.
    if (CommonUtils.isFirstOpenToday("Image_Sequence_N")) {
      SharedPrefs.putIntInFile("ImageSequenceN", "Image_Sequence_N", 0);
    }
    int sequence = SharedPrefs.getIntFromFile("ImageSequenceN", "Image_Sequence_N", 0);
    sequence++;
    String sequenceString = "image_sequence_";
    switch (sequence) {
      case 1:
        logImageSequenceFlurry(sequenceString + "1");
        break;
      case 2:
        logImageSequenceFlurry(sequenceString + "2");
        break;
      case 3:
        logImageSequenceFlurry(sequenceString + "3");
        break;
      case 5:
        logImageSequenceFlurry(sequenceString + "5");
        break;
      case 8:
        logImageSequenceFlurry(sequenceString + "8");
        break;
      case 13:
        logImageSequenceFlurry(sequenceString + "13");
        break;
      case 21:
        logImageSequenceFlurry(sequenceString + "21");
        break;
      default:
        break;
    }
    // 上报完成后更新存储的值
    SharedPrefs.putIntInFile("ImageSequenceN", "Image_Sequence_N", sequence);

  }

  // 更新Badge栏的UI渲染
  private void updateBadge() {
    // Completed pictures get the accomplish badge and unstarted ones get the configured badge (-1
    // if the lookup failed). In-progress pictures get a transparent image, which clears any badge
    // from a recycled cell.
    if (mPictureMeta.isCompleted()) {
      ivBadge.setImageResource(R.drawable.item_accomplish_badge);
    } else {
      if (!mPictureMeta.isStarted()) {
        ivBadge.setImageResource(mBadgeRes);
      } else {
        ivBadge.setImageResource(android.R.color.transparent);
      }
    }
  }

  // 更新Gif动图标的UI渲染
  private void updateGifIcon() {
    ivGif.setVisibility(mPictureMeta.isAnimated() ? View.VISIBLE : View.GONE);
  }

  // 更新背景框的UI渲染
  private void updateItemBG() {
    if (mPictureMeta.isCompleted()) {
      mItemView.setBackgroundResource(R.drawable.item_accomplish_bg);
    } else {
      mItemView.setBackgroundResource(R.drawable.cellbg);
    }
  }

  // 更新Item图片的样式(根据染色模式有区分)
  private void updateItemPicture() {
    switch (getPictureDisplayStatus()) {
      case COLOR_PICTURE:
        loadOriginPicture();
        break;
      case PAINTING_PICTURE:
        ScaledImageLoader.loadLayeredImage(mContext, ivPicture, mPictureMeta.getPicturePath(),
            mPictureMeta.getThumbnailPath());
        break;
      default:
        loadGraphicsPicture();
        break;
    }
  }

  // 更新New小标签UI渲染
  private void updateNewTag() {
    // Shown only when the adapter enabled the tag and the picture is unlocked.
    ivNewTag.setVisibility(mNeedShowNewTag && mPictureMeta.isUnlocked() ? View.VISIBLE : View.GONE);
  }

  // 更新小红点UI渲染
  private void updateRedDot() {
    // With red dots disabled, the dot's visibility is left untouched.
    if (mNeedShowRedDot) {
      ivRedDot.setVisibility(mPictureMeta.isRedDotShown() ? View.VISIBLE : View.GONE);
    }
  }

  private void updateView() {
    // The image load runs last, after the cheap visibility and resource updates.
    updateRedDot();
    updateNewTag();
    updateBadge();
    updateGifIcon();
    updateItemBG();
    updateItemPicture();
  }

  public void setShowNewTag(boolean showNewTag) {
    mNeedShowNewTag = showNewTag;
  }

  public void setShowRedDot(boolean showRedDot) {
    mNeedShowRedDot = showRedDot;
  }

  // update the picture object of this item
  public void updatePictureMeta(PaintingPicture picture, ShowDrawingActivitySource source) {
    // Detaches from the previous picture first so a recycled cell stops redrawing for the picture
    // it no longer shows.
    if (mPictureMeta != null) {
      mPictureMeta.removeStatusListener(mPictureListener, mContext);
    }

    mSource = source;
    mPictureMeta = picture;
    mPictureMeta.addStatusListener(mPictureListener, mContext);

    updateView();
  }

  /**
   * In updateItemPicture, COLOR_PICTURE loads the original, PAINTING_PICTURE loads the layered
   * image with its thumbnail, and GRAY falls to the default branch and loads line art.
   */
  private enum PictureDisplayStatus {
    GRAY, COLOR_PICTURE, PAINTING_PICTURE
  }
}
