/*
 * Shows a full-screen, three-page tutorial dialog in which each page of a pager plays a bundled
 * video with matching text. On each page the continue button is hidden and then revealed after a
 * configured delay. On the first two pages it advances the pager. On the last page it dismisses
 * the dialog, notifies the finish listener and logs how long the guide was open. Each video's
 * position and playing state is saved when its page is left and restored when the page is shown
 * again, and onPause and onResume do the same for the current page. The context stored in onAttach
 * must already be set when onCreateView runs, because the video setup and the shown flag use it.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.bongolight.pixelcoloring.R;
import com.ihs.app.analytics.AnalyticsTracker;
import com.ihs.commons.config.ConfigManager;
import com.norsalix.game.colorfy.Layout.TextureVideoView;
import com.norsalix.game.colorfy.Layout.UnScrollingViewPage;
import com.norsalix.game.colorfy.framework.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewbieGuideDialog extends DialogFragment implements ViewPager.OnPageChangeListener {


    /**
     * Delay in milliseconds before the continue button appears on each page, read from config with
     * a default of 1000.
     */
    private final int revealDelay = ConfigManager.getInt(1000, new String[]{"Application","NewbieGuide","Window_NewbieGuide_Button_show"});

    private static String videoUriPrefix = "android.resource://";
    private int firstVideoRes = R.raw.guide_pinch_zoom;
    private int secondVideoRes = R.raw.guide_tap_color;
    private int thirdVideoRes = R.raw.guide_hold_swipe;
    /**
     * The array index is the page index, and each entry becomes a raw-resource URI of the form
     * prefix + package name + "/" + resource id.
     */
    private int[] videoRes = new int[]{firstVideoRes, secondVideoRes, thirdVideoRes};


    private VideoPagerAdapter adapter;

    private UnScrollingViewPage viewPager;
    private List<View> pageViews;

    private TextView descriptionText;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;

    private TextView continueButton;
    /**
     * currentPage selects what the continue button does and which video is paused or resumed.
     * previousPage holds the page being left during a page change.
     */
    int currentPage = 0;
    int previousPage = 0;

    private List<ViewGroup> pageContainers;
    private List<TextureVideoView> videoViews = new ArrayList<>();
    private List<MediaController> mediaControllers;
    /**
     * Keyed by page index. initVideos fills them with 0 and true, so the first visit to a page
     * plays its video from the start.
     */
    private Map<Integer, Integer> savedPositions;
    private Map<Integer, Boolean> wasPlaying;


    /**
     * Set when the dialog object is built. The last page's button uses it to compute how long the
     * guide stayed open.
     */
    private Date startTime = new Date();

    private OnGuideFinishListener finishListener = null;

    public interface OnGuideFinishListener {
        void onGuideFinished();
    }

    /**
     * Bound to the looper of the thread that builds the dialog. The reveal runnable is posted here
     * and removed in onDestroy.
     */
    private Handler handler = new Handler();

    // Shows the continue button once the configured delay has passed
    private Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            continueButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Called once per page setup. The button stays invisible until the delay passes.
     */
    private void scheduleContinueReveal() {
        handler.postDelayed(revealRunnable, revealDelay);
    }

    public void setFinishListener(OnGuideFinishListener listener) {
        this.finishListener = listener;
    }

    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before the layout is inflated, since window features
        // must be set before content is added.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        CommonUtils.removeDialogDivider(getDialog());

        View mainView = inflater.inflate(R.layout.dialog_tutorial, container);
        bindViews(mainView);

        initVideos();
        configureDialog();


        markGuideShown();

        return mainView;
    }

    private void bindViews(View mainView) {

        viewPager = mainView.findViewById(R.id.viewPager);

        descriptionText = mainView.findViewById(R.id.textview_description);
        dot1 = mainView.findViewById(R.id.dot_1);
        dot2 = mainView.findViewById(R.id.dot_2);
        dot3 = mainView.findViewById(R.id.dot_3);

        continueButton = mainView.findViewById(R.id.text_continue);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("Draw_NewbieGuide", "Got_it");
                AnalyticsTracker.logEvent("NewbieGuide_button_click", map);
                // On pages 0 and 1 this changes the pager item, and onPageSelected then updates
                // the text, dots and videos.
                switch (currentPage) {
                    case 0:
                    case 1:
                        viewPager.setCurrentItem(currentPage + 1);
                        break;
                    case 2:
                        dismiss();
                        if(finishListener != null) {
                            finishListener.onGuideFinished();
                        }
                        Map<String, String> mapTime = new HashMap<>();
                        // Example: 12,345 ms open gives 12 seconds, which is then grouped against
                        // the bounds 0, 5, 10 and 20 before logging.
                        mapTime.put("Draw_NewbieGuide", CommonUtils.formatRange(
                                (int) (new Date().getTime()-startTime.getTime()) / 1000, new int[]{0, 5, 10, 20}));
                        AnalyticsTracker.logEvent("NewbieGuide_show_time", mapTime);

                        break;
                }
            }
        });

        // The pager does not call onPageSelected for its initial page, so the first page's text,
        // button reveal and show event are set up here.
        setPageContent(0);
        Map<String, String> map = new HashMap<>();
        map.put("Draw_window", "first");
        AnalyticsTracker.logEvent("NewbieGuide_page_show", map);
    }

    private void setPageContent(int position) {
        // A position outside 0–2 leaves an empty description and the button text "START".
        String description = "";
        String buttonText = "START";
        switch (position) {
            case 0:
                description = ConfigManager.getString("Pinch for zoom", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_First_Text"});
                buttonText = ConfigManager.getString("CONTINUE", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_First_Button"});
                break;
            case 1:
                description = ConfigManager.getString("Tap cell to color", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Second_Text"});
                buttonText = ConfigManager.getString("CONTINUE", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Second_Button"});
                break;
            case 2:
                description = ConfigManager.getString("Hold and swipe to color faster", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Third_Text"});
                buttonText = ConfigManager.getString("START", new String[]{"Application", "Description", "Draw_Window_NewbieGuide_Third_Button"});
                break;
        }
        continueButton.setVisibility(View.INVISIBLE);
        descriptionText.setText(description);

        continueButton.setText(buttonText);

        scheduleContinueReveal();
    }

    private void configureDialog() {
        //  禁掉 back键将无法退出， 此处禁止掉 外部触摸
        getDialog().setCanceledOnTouchOutside(false);

        // Consuming the back key here, together with blocking outside touches, means the dialog
        // closes only through the button on the last page.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Disable back key
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
    }

    private void initVideos() {
        /*
        *
            声明layout ， controller ， setPages
        */
        pageContainers = new ArrayList<>();
        mediaControllers = new ArrayList<>();
        pageViews = new ArrayList<>();
        savedPositions = new HashMap<>();
        wasPlaying = new HashMap<>();
        /*
        *
            开始读入并进行 页面设定
         */
        viewPager.setCurrentItem(0);
        // One container, video view and controller is built per video resource, so the page count
        // equals videoRes.length. Index i lines up across all the lists and maps.
        for (int i = 0; i < videoRes.length; ++i) {
            // Uses the context saved in onAttach.
            ViewGroup pageContainer = (ViewGroup) View.inflate(context, R.layout.video_view_layout, null);
            TextureVideoView videoView = pageContainer.findViewById(R.id.videoview);
            MediaController controller = new MediaController(context);

            videoView.setVideoURI(Uri.parse(videoUriPrefix + getContext().getPackageName() + "/" + videoRes[i]));
            videoView.setMediaController(controller);

            pageContainers.add(pageContainer);
            videoViews.add(videoView);
            mediaControllers.add(controller);

            savedPositions.put(i, 0);
            wasPlaying.put(i, true);
        }
        // The adapter shares this same list of containers, so the pager shows exactly these
        // prebuilt views.
        adapter = new VideoPagerAdapter(context, pageContainers);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(this);

        // The first video is started here because no page-change event fires for the initial page.
        if (videoViews.get(0) != null) {
            videoViews.get(0).start();
            wasPlaying.put(0, true);
        }
    }

    private void markGuideShown(){
        context.getSharedPreferences("ACCURED_FLAG",0).edit().putBoolean("ACCURED_FLAG", true).apply();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page is ignored, so its video is not paused or seeked.
        if (position == currentPage)
            return;
        previousPage = currentPage;
        currentPage = position;

        // The leaving page records whether it was playing and where it stopped, so returning to it
        // resumes from that point.
        if (videoViews.get(previousPage) != null) {
            if (videoViews.get(previousPage).isPlaying()) {
                wasPlaying.put(previousPage, true);
                videoViews.get(previousPage).pause();
            } else
                wasPlaying.put(previousPage, false);
            savedPositions.put(previousPage, videoViews.get(previousPage).getCurrentPosition());
        }

        if (videoViews.get(currentPage) != null) {
            // Seeks to the saved position and restarts playback only if the page was playing when
            // it was left. The controller is shown for 1000 ms.
            videoViews.get(currentPage).seekTo(savedPositions.get(currentPage));
            if (wasPlaying.get(currentPage))
                videoViews.get(currentPage).start();

            mediaControllers.get(currentPage).show(1000);
        }

        // The page2 drawable marks the current dot and page1 marks the others. A show event is
        // logged for the second and third pages, while the first page's event is logged only once,
        // in bindViews.
        switch (currentPage) {
            case 0:

                setPageContent(0);
                dot1.setBackground(getResources().getDrawable(R.drawable.page2));
                dot2.setBackground(getResources().getDrawable(R.drawable.page1));
                dot3.setBackground(getResources().getDrawable(R.drawable.page1));
                break;
            case 1:
                setPageContent(1);
                dot2.setBackground(getResources().getDrawable(R.drawable.page2));
                dot1.setBackground(getResources().getDrawable(R.drawable.page1));
                dot3.setBackground(getResources().getDrawable(R.drawable.page1));
                Map<String, String> map1 = new HashMap<>();
                map1.put("Draw_window", "second");
                AnalyticsTracker.logEvent("NewbieGuide_page_show", map1);
                break;
            case 2:
                setPageContent(2);
                dot3.setBackground(getResources().getDrawable(R.drawable.page2));
                dot1.setBackground(getResources().getDrawable(R.drawable.page1));
                dot2.setBackground(getResources().getDrawable(R.drawable.page1));
                Map<String, String> map2 = new HashMap<>();
                map2.put("Draw_window", "third");
                AnalyticsTracker.logEvent("NewbieGuide_page_show", map2);
                break;
        }
    }

    /**
     * Adds the dialog through a plain transaction. If commit throws IllegalStateException, for
     * example after the activity state has been saved, the trace is printed and the dialog is not
     * shown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // The playing flag is left unchanged here, so onResume restarts the video only if it was
        // marked as playing.
        super.onPause();
        // The current page's position is saved for onResume, as on a page change.
        if (videoViews.get(currentPage) != null) {
            savedPositions.put(currentPage, videoViews.get(currentPage).getCurrentPosition());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume, where page 0 seeks to position 0 and starts because its
        // flag was set in initVideos.
        if (videoViews.get(currentPage) != null) {
            videoViews.get(currentPage).seekTo(savedPositions.get(currentPage));
            if (wasPlaying.get(currentPage)) {
                videoViews.get(currentPage).start();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and releases the current page's video, clears the per-page state, then removes any
        // pending button reveal so it cannot run after destruction.
        if (videoViews != null && videoViews.size() > 0) {
            if (videoViews.get(currentPage) != null) {
                videoViews.get(currentPage).stopPlayback();
                videoViews.get(currentPage).release();
            }
        }
        releaseVideos();

        handler.removeCallbacks(revealRunnable);
        handler = null;
        revealRunnable = null;
    }

    /**
     * Empties the per-page lists and maps. The container views remain in the adapter's list.
     */
    private void releaseVideos() {
        if (videoViews != null)
            videoViews.clear();
        mediaControllers.clear();
        savedPositions.clear();
        wasPlaying.clear();
    }

    @Override
    public void onAttach(Activity activity) {
        // context is stored before super.onAttach so it is ready for onCreateView and
        // markGuideShown.
        context = activity;
        super.onAttach(activity);
    }

    /**
     * Serves the prebuilt page containers instead of creating views. Each container is also its
     * page's key object, so isViewFromObject compares by identity. destroyItem only detaches a
     * container from the pager, so it can be added again later.
     */
    class VideoPagerAdapter extends PagerAdapter {
        Context context;
        List<ViewGroup> pageContainers;

        public VideoPagerAdapter(Context context, List<ViewGroup> pageContainers) {
            this.context = context;
            this.pageContainers = pageContainers;
        }

        @Override
        public int getCount() {
            return pageContainers != null ? pageContainers.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageContainers.get(position));

            return pageContainers.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(pageContainers.get(position));
        }

    }
}
