/*
 * Static helpers for an Android app: dp scaling, day arithmetic, range labels, a fade-and-move
 * animation, toasts, URL opening, and device and version checks. Most helpers reach resources
 * through AppFramework.getContext() or Resources.getSystem() instead of taking a context, so that
 * framework context must already be set up. The shared state is the cached Toast and two lazily
 * created Typeface fields. isFirstOpenToday keeps its day marker through SharedPrefs.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

public class CommonUtils {

	/**
	 * Scales by densityDpi over the 160 dpi baseline from the system metrics, so 10 dp at 480 dpi
	 * gives 10 * 3 = 30 px.
	 */
	public static float dpToPx(float dp)
	{
		Resources res = Resources.getSystem();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float scale = 1.0f * metrics.densityDpi / 160;
		return dp * scale;
	}

	public static int millisPerDay = 24 * 60 * 60 * 1000;

	/**
	 * Get a diff between two dates
	 * @param oldTime the oldest time
	 * @param newTime the newest time
	 * @return the diff value, in days
	 */
	public static int daysBetween(long oldTime, long newTime) {
		// Both times are cut to whole days counted from time 0 by integer division, so the result
		// counts day boundaries crossed, not elapsed 24-hour spans: 86,399,999 and 86,400,000 are
		// one millisecond apart yet give 1.
		int oldDays = (int) (oldTime / millisPerDay);
		int newDays = (int) (newTime / millisPerDay);
		return newDays - oldDays;
	}

	/**
	 * Keeps the first index of the largest value, so ties keep the earlier index: [3, 7, 7] gives
	 * 1. Because max starts at 0, an empty list or one with no value above 0 returns 0.
	 */
	public static int indexOfMax(List<Integer> list) {
		int maxIndex = 0;
		Integer max = 0;
		for (int i = 0; i < list.size(); i++) {
			Integer it = list.get(i);
			if (it > max) {
				maxIndex = i;
				max = it;
			}
		}
		return maxIndex;
	}

	/**
	 * The alpha fades in over the first half of duration and out over the second, while x moves
	 * from fromX to toX over the whole duration. With integer halving, an odd duration such as 301
	 * gives two 150 ms fades that end 1 ms before the move.
	 */
	@SuppressLint("WrongConstant")
	public static AnimatorSet createKnifeLightAnimator (View v, float fromX, float toX, int duration, AnimatorListenerAdapter listenerAdapter) {
		Log.i("DrawingActivity", "creatorKnifeLightAnimator");
		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator light = ObjectAnimator.ofFloat(v, "alpha", 0F, 1F).setDuration(duration / 2);
		ObjectAnimator dark = ObjectAnimator.ofFloat(v, "alpha", 1F, 0F).setDuration(duration / 2);
		ObjectAnimator move = ObjectAnimator.ofFloat(v, "x", fromX, toX).setDuration(duration);
		animatorSet.play(dark).after(light);
		// This play call has no ordering, so the move starts together with the fade-in.
		animatorSet.play(move);
		// The listener is on the whole set, so a restart from its onAnimationEnd takes effect.
		animatorSet.addListener(listenerAdapter);
		return animatorSet;

	}

	//TODO 优化
	public static String getFormattedString(int id, String key0) {
		Context context = com.ihs.app.framework.AppFramework.getContext();
		Resources resources = context.getResources();
		String driveFormat = resources.getString(id);
		return getConfigString(driveFormat, key0);
	}

	/**
	 * Labels value against ascending bounds. A value equal to the first or last bound gives the
	 * value itself, one outside them gives "<first" or ">last", and one inside gives "low~high"
	 * with the upper bound inclusive. With {0, 10, 20}: 10 gives "0~10", 11 gives "10~20", 25
	 * gives ">20", and -3 gives "<0".
	 */
	public static String formatRange(int value, int[] ranges) {
		if (ranges == null) {
			return "0";
		}
		//equal to first
		if (value == ranges[0]) {
			return value + "";
		}
		//less than first
		else if (value < ranges[0]) {
			return "<" + ranges[0];
		}
		//equal to last
		else if (value == ranges[ranges.length - 1]) {
			return value + "";
		}
		//greater than last
		else if (value > ranges[ranges.length - 1]) {
			return ">" + ranges[ranges.length - 1];
		}

		// Stays empty when no adjacent pair brackets the value, for example when the bounds are
		// not in ascending order.
		String rangeStr = "";
		for (int i = 1; i < ranges.length; i++) {
			if (value <= ranges[i] && value > ranges[i - 1]) {
				rangeStr = ranges[i - 1] + "~" + ranges[i];
				break;
			}
		}

		return rangeStr;
	}

	public static String getConfigString(String defaultString, String key0) {
		return com.ihs.commons.config.ConfigManager.getString(defaultString, new String[]{"Application", "Description", key0});

	}



	public static void vibrate(long t) {
		Vibrator vibrator = (Vibrator) com.ihs.app.framework.AppFramework.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(t);
	}

	/**
	 * Looks up the platform title divider by resource name and makes it transparent. If the name
	 * does not resolve or the view is absent, nothing changes, and any exception is only printed.
	 */
	public static void removeDialogDivider(Dialog dialog) {
		try {
			Context context = dialog.getContext();
			int dividerId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
			View divider = dialog.findViewById(dividerId);
			if(divider != null){
				divider.setBackgroundColor(Color.TRANSPARENT);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static Toast toast;
	/**
	 * If the previous toast is still on screen, only its text is replaced instead of a second
	 * toast being queued. The context and duration passed in are used only when a new toast is
	 * made.
	 */
	public static void showToast(Context context, CharSequence text, int duration) {
		if (toast != null && toast.getView().isShown()) {
			toast.setText(text);
		} else {
			toast = Toast.makeText(context, text, duration);
		}
		toast.show();
	}

	/**
	 * Null or empty URLs are ignored. The view intent starts only when some activity resolves it,
	 * and failures are reported through ReportLogger rather than thrown.
	 */
	public static void openUrl(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			if(it.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(it);
			}
		} catch (Exception e) {
			com.ihs.commons.log.ReportLogger.error(e.toString());
		}
	}

	/**
	 * Compares the size bits of screenLayout, so large and xlarge screens count as tablets while
	 * small and normal ones do not.
	 */
	public static boolean isTablet() {
		Configuration configuration = com.ihs.app.framework.AppFramework.getContext().getResources().getConfiguration();
		int layout = configuration.screenLayout;
		return (layout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isFirstOpenToday(String mysp) {
		// Here the preferences file is the one named Last_Opened_Day_Of_Year and the mysp argument
		// is the key inside it, in both the read and the write below. The marker is year * 1000 +
		// day of year, so only the first call on a given day returns true and stores the new
		// marker.
		int lastDayOfYear = SharedPrefs.getIntFromFile("Last_Opened_Day_Of_Year", mysp, -1);
		Calendar calendar = Calendar.getInstance();
		// The year is kept with the day, so the same date a year later is a new day.
		int currentDayOfYear = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		if (-1 == lastDayOfYear || lastDayOfYear != currentDayOfYear) {
			SharedPrefs.putIntInFile("Last_Opened_Day_Of_Year", mysp, currentDayOfYear);
			return true;
		}
		return false;
	}

	public static int getScreenWidth(){
		DisplayMetrics dm = com.ihs.app.framework.AppFramework.getContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(){
		DisplayMetrics dm = com.ihs.app.framework.AppFramework.getContext().getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static float pxToDp(float px)
	{
		Resources res = Resources.getSystem();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float scale = 1.f * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		return px * scale;
	}

	private static Typeface avenirTypeface;
	public static Typeface getAvenirTypeface() {
		if (null == avenirTypeface) {
			avenirTypeface = Typeface.createFromAsset(com.ihs.app.framework.AppFramework.getContext().getAssets(), "fonts/AvenirNext.ttc");
		}
		return avenirTypeface;
	}

	private static Typeface mouseTypeface;
	public static Typeface getMouseTypeface() {
		if (null == mouseTypeface) {
			mouseTypeface = Typeface.createFromAsset(com.ihs.app.framework.AppFramework.getContext().getAssets(), "fonts/Mouse.otf");
		}
		return mouseTypeface;
	}


	/**
	 * Logs the device name, then returns false only when the name starts with "moto" and the API
	 * level is N_MR1.
	 */
	public static boolean isNotBuggyMotoDevice() {
		com.ihs.commons.log.ReportLogger.log("DeviceName", "device name is " + getDeviceName());
		return !(getDeviceName().startsWith("moto") && Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1);
	}

	/**
	 * Lowercases the name and avoids repeating the maker: maker M with model "M 5" gives "m 5",
	 * while model "X1" gives "m x1". The prefix check is case-sensitive.
	 */
	public static String getDeviceName() {

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model.toLowerCase();
		} else {
			return (manufacturer + " " + model).toLowerCase();
		}
	}

	/**
	 * Returns "old" when the first-launch version code differs from the current one and "new" when
	 * they match; isVersionUnchanged makes the same comparison as a boolean.
	 */
	public static String getUpgradeState() {
		int currentVersion = com.ihs.app.framework.AppFramework.getFirstLaunchVersionCode();
		int upgradedVersion = com.ihs.app.framework.AppFramework.getCurrentVersionCode();
		if (currentVersion != upgradedVersion) {
			return "old";
		}
		return "new";
	}

	public static boolean isVersionUnchanged() {
		int currentVersion = com.ihs.app.framework.AppFramework.getFirstLaunchVersionCode();
		int upgradedVersion = com.ihs.app.framework.AppFramework.getCurrentVersionCode();
		return currentVersion == upgradedVersion;
	}

	public static int getVersionCode() {
		return com.ihs.app.framework.AppFramework.getCurrentVersionCode();
	}
}
