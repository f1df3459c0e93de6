package com.norsalix.game.colorfy.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;

import com.ihs.app.framework.AppFramework;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.picture.api.PictureInfo;
import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the share files of a picture into the app's own files folder (covered by the
 * FileProvider paths): exportVideo the replay MP4 made by GifVideoEncoder, prepareImage a PNG of
 * the coloured picture at getFilePath(id). Both work on a worker thread and call back on the main
 * thread with the file path and whether it was written.
 */
public class VideoExporter {

	/**
	 * Longest side of the shared PNG, in px; each cell becomes a square of whole pixels.
	 */
	private static final int IMAGE_SIZE = 1024;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ExportCallback {
		void onExportFinished(String path, boolean success);
	}

	public static void exportVideo(final PaintingPicture picture, final ExportCallback callback) {
		final File file = new File(getFolder(), baseName(picture.getId()) + ".mp4");
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success;
				try {
					success = new GifVideoEncoder(picture).encodeToFile(file);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					success = false;
				}
				if (success) {
					MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()},
							new String[]{"video/mp4"}, null);
				}
				post(callback, file.getAbsolutePath(), success);
			}
		}).start();
	}

	public static void prepareImage(final PaintingPicture picture, final ExportCallback callback) {
		final String path = getFilePath(picture.getId());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				FileOutputStream out = null;
				try {
					Bitmap image = drawPicture(picture.getPictureInfo());
					out = new FileOutputStream(path);
					success = image.compress(Bitmap.CompressFormat.PNG, 100, out);
					image.recycle();
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							success = false;
						}
					}
				}
				post(callback, path, success);
			}
		}).start();
	}

	/**
	 * Path of the shared PNG of the picture with this id.
	 */
	public static String getFilePath(String pictureId) {
		return new File(getFolder(), baseName(pictureId) + ".png").getAbsolutePath();
	}

	/**
	 * The finished state as the replay ends: the grey thumbnail under the painted cells, on white,
	 * scaled up without smoothing.
	 */
	private static Bitmap drawPicture(PictureInfo info) {
		int width = info.getWidth();
		int height = info.getHeight();
		Bitmap painted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		List<RefreshSlot> regions = new ArrayList<>(info.getPaintedCells());
		for (RefreshSlot slot : regions) {
			painted.setPixel(slot.total, slot.count, slot.getIndex());
		}
		int scale = Math.max(1, IMAGE_SIZE / Math.max(width, height));
		Bitmap image = Bitmap.createBitmap(width * scale, height * scale, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		canvas.drawColor(Color.WHITE);
		canvas.scale(scale, scale);
		canvas.drawBitmap(info.getThumbnail(), 0, 0, paint);
		canvas.drawBitmap(painted, 0, 0, paint);
		painted.recycle();
		return image;
	}

	private static void post(final ExportCallback callback, final String path, final boolean success) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onExportFinished(path, success);
			}
		});
	}

	private static Context getContext() {
		return AppFramework.getContext();
	}

	private static File getFolder() {
		File root = getContext().getExternalFilesDir(null);
		if (root == null) {
			root = getContext().getFilesDir();
		}
		File folder = new File(root, "share");
		folder.mkdirs();
		return folder;
	}

	/**
	 * The id without its extension, e.g. "a.png" gives "a".
	 */
	private static String baseName(String pictureId) {
		int dot = pictureId.lastIndexOf('.');
		return dot > 0 ? pictureId.substring(0, dot) : pictureId;
	}
}
