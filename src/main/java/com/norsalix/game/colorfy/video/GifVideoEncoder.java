/*
 * Renders a painted picture into a 480x480 AVC MP4. Each frame is drawn with a Canvas onto the
 * encoder's input Surface, and each post is followed by a drain that moves encoded output into a
 * MediaMuxer. encodeToFile sets up the codec and muxer, then runEncoding draws a replay that fills
 * in painted cells one batch per frame. For completed animated pictures it next adds looped GIF
 * frames, then logo frames, and ends with an end-of-stream drain. The muxer starts inside
 * drainEncoder when the output format arrives, and sample timestamps come from a counter rather
 * than from the codec.
 */
package com.norsalix.game.colorfy.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.picture.impl.RefreshSlot;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class GifVideoEncoder {

	private final String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
	
	private final int frameRate = 24;
	/**
	 * Target length of the replay: cells are split into batches of size/168, so 1000 cells give
	 * batches of 5 and the replay ends on frame 200.
	 */
	private final int replayFrameCount = 168;
	
	private final int videoWidth = 480;
	private final int videoHeight = 480;
	private final int bitRate = 1382400;

	private PaintingPicture picture;
	private List<RefreshSlot> pixels;
	private int pictureWidth;
	private int pictureHeight;
	
	private MediaCodec encoder;
	private Surface inputSurface;
	private MediaMuxer muxer;
	private int trackIndex;
	private boolean muxerStarted;
	private boolean encoderStarted;
	/**
	 * Number of samples handed to the muxer; drainEncoder derives each presentation time from it
	 * and advances it once per written sample.
	 */
	private int samplesWritten;
	
	/**
	 * Caches the painted-cell list and the picture size; cell coordinates are written into a
	 * bitmap of this size, and the canvas is scaled from it.
	 */
	public GifVideoEncoder(PaintingPicture picture) {
		this.picture = picture;
		this.pixels = picture.getPictureInfo().getPaintedCells();
		this.pictureWidth = this.picture.getPictureInfo().getWidth();
		this.pictureHeight = this.picture.getPictureInfo().getHeight();

		// Sizes that are not multiples of 16 are only logged, and encoding still goes ahead.
		if ((this.pictureWidth % 16) != 0 || (this.pictureHeight % 16) != 0) {
			com.ihs.commons.log.ReportLogger.warn("VideoEncoder", "WARNING: width or height not multiple of 16");
		}
	}

	/**
	 * One frame index runs through all three stages; timestamps follow the samples written. The
	 * final drain with end-of-stream must come after the last posted frame.
	 */
	private void runEncoding() {
		boolean done = false;
		Paint paint = new Paint();
		Matrix matrix = new Matrix();
		
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		
		int framecount = 0;

		// Starts fully transparent and gains one batch of cells per replay frame, so it builds up
		// the painting as frames advance.
		Bitmap paintBitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
		int pointCount = pixels.size() / replayFrameCount;
		// With fewer than 168 cells the integer division gives 0, so the batch falls back to one
		// cell per frame.
		pointCount = (pointCount > 0) ? pointCount : 1;
		while (!done) {
			// The lock rectangle covers the whole surface, and each frame is redrawn from scratch
			// over white.
			Canvas canvas = inputSurface.lockCanvas(new Rect(0, 0, videoWidth, videoHeight));

			done = drawFrame(paintBitmap, canvas, framecount, pointCount, videoWidth, videoHeight, paint, matrix);

			inputSurface.unlockCanvasAndPost(canvas);
			// A non-final drain returns as soon as a 10 ms dequeue finds no output, so posting and
			// draining alternate.
			drainEncoder(false, info);
			framecount++;
		}
		if (hasLoopConfig()) {
			// Video_Max_Duration (default 15) minus one, times frameRate, is the index at which
			// the GIF stage stops: with the defaults, 14 * 24 = 336. That index already includes
			// the replay frames.
			int duration = com.ihs.commons.config.ConfigManager.getInt(15,
					new String[]{"Application", "AnimatedPictures", "Video_Max_Duration"}) - 1;
			int count = com.ihs.commons.config.ConfigManager.getInt(5, new String[]{"Application",
					"AnimatedPictures", "Video_Loop_Count"});
			framecount = writeGifFrames(info, framecount, count, duration * frameRate);
		}
		// Logo frames follow whether or not the GIF stage ran; if the logo cannot be loaded, none
		// are written.
		framecount = writeLogoFrames(info, framecount, paint, matrix);

		// Blocks until the codec emits its end-of-stream buffer, so every posted frame reaches the
		// muxer before encodeToFile stops it.
		drainEncoder(true, info);
	}

	/**
	 * Draws the logo for 24 frames, one second at frameRate. It passes framecount 0 and pointCount
	 * 0, so drawFrame only scales the bitmap over white, and it returns the advanced frame index.
	 */
	private int writeLogoFrames(MediaCodec.BufferInfo info, int frameIndex, Paint paint, Matrix matrix) {
		Bitmap logoImage = loadLogo();
		if (logoImage != null) {
			for (int i = 0; i < 24; i++) {
				Canvas canvas = inputSurface.lockCanvas(new Rect(0, 0,
						videoWidth, videoHeight));

				drawFrame(logoImage, canvas, 0, 0, videoWidth, videoHeight,
						paint, matrix);

				inputSurface.unlockCanvasAndPost(canvas);
				drainEncoder(false, info);
				frameIndex++;
			}
			// The logo bitmap is owned here and is recycled after its last frame is posted.
			if (!logoImage.isRecycled())
				logoImage.recycle();
		}
		return frameIndex;
	}

	/**
	 * Decodes the picture's GIF asset and plays its frames loopCount times, holding each for
	 * frameDuration(delay) video frames. A missing or unreadable asset is logged, and the index is
	 * returned unchanged.
	 */
	private int writeGifFrames(MediaCodec.BufferInfo info, int frameIndex, int loopCount, int maxFrameCount) {
		// An id of cat.png maps to the asset gif/cat.gif.
		String assetName = "gif/" + picture.getId().replace("png", "gif");
		try {
			InputStream inputStream = com.ihs.app.framework.AppFramework.getContext().getAssets()
					.open(assetName);
			RecordDecoder gifDecoder = new RecordDecoder();
			gifDecoder.read(inputStream, 0);
			Paint paint = new Paint();
			Matrix matrix = new Matrix();

			int frameCount = gifDecoder.getFrameCount();
			for (int l = 0; l < loopCount; l++) {
				for (int i = 0; i < frameCount; i++) {
					Bitmap gifFrame = gifDecoder.getFrame();
					int delay = gifDecoder.getDelay();
					// The frame and its delay are read before advance, so each pass uses the
					// current frame and the next pass uses the following one.
					gifDecoder.advance();
					// A 100 ms delay gives 2 video frames; a delay under about 42 ms rounds to 0,
					// and that GIF frame is skipped.
					int duration = frameDuration(delay);
					for (int d = 0; d < duration; d++) {

						Canvas canvas = inputSurface.lockCanvas(new Rect(0, 0,
								videoWidth, videoHeight));

						drawFrame(gifFrame, canvas, 0, 0, videoWidth,
								videoHeight, paint, matrix);

						inputSurface.unlockCanvasAndPost(canvas);
						drainEncoder(false, info);

						frameIndex++;
						// The check comes after the increment, so the stage ends once the index
						// exceeds the cap, even in the middle of a loop.
						if (frameIndex > maxFrameCount) {
							return frameIndex;
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return frameIndex;
	}

	/**
	 * Returns the first encoder whose supported types match mimeType, ignoring case, or null.
	 * encodeToFile uses it only to check that one exists and then creates the codec by type.
	 */
	private MediaCodecInfo findEncoder(String mimeType) {
		int numCodecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

			if (!codecInfo.isEncoder()) {
				continue;
			}

			String[] types = codecInfo.getSupportedTypes();
			for (int j = 0; j < types.length; j++) {
				if (types[j].equalsIgnoreCase(mimeType)) {
					return codecInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Returns false when no AVC encoder exists or when any step throws, and true otherwise. The
	 * encoder is configured before its input surface is created and started only after that; the
	 * muxer is started later, inside drainEncoder. The finally block stops each component only if
	 * its started flag is set, then releases the encoder, the muxer and the surface.
	 */
	public boolean encodeToFile(File file) {
		MediaCodecInfo codecInfo = findEncoder(mimeType);
		if(codecInfo == null) {
			return false;
		}
		MediaFormat format = MediaFormat.createVideoFormat(mimeType, videoWidth, videoHeight);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);   // 10 seconds between I-frames
		format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);


		try {
			encoder = MediaCodec.createEncoderByType(mimeType);

			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			inputSurface = encoder.createInputSurface();
			encoder.start();
			encoderStarted = true;
			// The output file is opened as MPEG-4, and nothing is written to it until the encoder
			// reports its format.
			muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			runEncoding();
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(encoder != null) {
				if (encoderStarted) encoder.stop();
				encoder.release();
			} 
			if(muxer != null) {
				if (muxerStarted) muxer.stop();
				muxer.release();
			}
			if(inputSurface != null) {
				inputSurface.release();
			}
		}
		return true;
	}

	/**
	 * With endOfStream false, returns as soon as a 10 ms dequeue finds nothing. With endOfStream
	 * true, it signals end of input first, then keeps dequeuing until a buffer carries the
	 * end-of-stream flag.
	 */
	private void drainEncoder(boolean endOfStream, MediaCodec.BufferInfo info) {
		if(endOfStream) {
			encoder.signalEndOfInputStream();
		}
		
		ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();

		while (true) {
			int encoderStatus = encoder.dequeueOutputBuffer(info, 10000);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// no output available yet
				if (!endOfStream) {
					break;      // out of while
				} else {
					continue;   // encoder will flush EOS soon
				}
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				encoderOutputBuffers = encoder.getOutputBuffers();
				// should happen before receiving buffers, and should only happen once
				if (muxerStarted) {
					throw new RuntimeException("format changed twice");
				}

				MediaFormat newFormat = encoder.getOutputFormat();
				com.ihs.commons.log.ReportLogger.info("VideoEncoder", "encoder output format changed: " + newFormat);
				// now that we have the output format, start the muxer
				trackIndex = muxer.addTrack(newFormat);
				muxer.start();
				muxerStarted = true;
			} else if (encoderStatus < 0) {
				// Any other negative status is only logged, and the loop dequeues again.
				com.ihs.commons.log.ReportLogger.info("VideoEncoder", "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
			} else {
				ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
				if (encodedData == null) {
					throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
				}

				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// The codec config data was pulled out and fed to the muxer when we got
					// the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
					com.ihs.commons.log.ReportLogger.log("VideoEncoder", "ignoring BUFFER_FLAG_CODEC_CONFIG");
					info.size = 0;
				}

				// Zero-size buffers, including the config buffers cleared above, are released
				// without being written.
				if (info.size != 0) {
					if (!muxerStarted) {
						throw new RuntimeException("muxer hasn't started");
					}

					// adjust the ByteBuffer values to match BufferInfo
					encodedData.position(info.offset);
					encodedData.limit(info.offset + info.size);
					com.ihs.commons.log.ReportLogger.log("VideoEncoder", "BufferInfo: " + info.offset + "," + info.size + ","
							+ info.presentationTimeUs);
					// Replaces the encoder's timestamp with one computed from the count of samples
					// written, since output lags input and one drain may return several frames.
					info.presentationTimeUs = frameTimeUs(samplesWritten++);

					// A rejected write is logged and dropped; samplesWritten has already advanced,
					// so later timestamps keep their spacing.
					try {
						muxer.writeSampleData(trackIndex, encodedData, info);
					} catch (Exception e) {
						Log.i("VideoEncoder", "Too many frames");
					}
				}

				// Each buffer index is returned to the codec after use, whether or not it was
				// written; false means nothing is rendered.
				encoder.releaseOutputBuffer(encoderStatus, false);

				// A final drain exits here; an end-of-stream seen during a normal drain is logged
				// and also ends that drain.
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (!endOfStream) {
						com.ihs.commons.log.ReportLogger.info("VideoEncoder", "reached end of stream unexpectedly");
					} else {
						com.ihs.commons.log.ReportLogger.info("VideoEncoder", "end of stream reached");
					}
					break;      // out of while
				}
			}
		}
	}

	/**
	 * Timestamps are spaced 1000000/24 us apart using integer division: sample 1 lands at 41789 us
	 * and sample 24 at 1000123 us.
	 */
	private long frameTimeUs(int frameIndex) {
		return 123 + (frameIndex * 1000000 / frameRate);
	}

	/**
	 * Returns true on the frame that sets the last regions, once framecount*pointCount reaches the
	 * region count. Frame 0 draws only the bitmap over white. Frame n sets regions (n-1)*pointCount
	 * up to n*pointCount; with pointCount 20, frame 3 sets regions 40 to 59.
	 */
	private boolean drawFrame(Bitmap paintBitmap, Canvas canvas,
			int framecount, int pointCount, int videoWidth, int videoHeight,
			Paint paint, Matrix matrix) {
		// Index where the previous frame's batch ended; clamping to 0 keeps frame 1 starting at
		// cell 0.
		int lastCount = Math.max(framecount - 1, 0);
		
		int maxCount = this.pixels.size();
		int startCount = framecount * pointCount;
		// Clamps the last, partial batch: with 1003 cells in batches of 5, frame 201 sets cells
		// 1000 to 1002 and ends the replay.
		int endCount = Math.min(maxCount, startCount);

		// The GIF and logo stages also use this branch; it stretches the given bitmap to fill the
		// video over white and touches no cell data.
		if(framecount == 0) {
			canvas.scale(1f * videoWidth / paintBitmap.getWidth(), 1f * videoHeight / paintBitmap.getHeight());
			canvas.drawColor(Color.WHITE);
		} else {
			for (int i = lastCount * pointCount; i < endCount; i++) {
				// Each cell writes the colour getIndex() at x = total, y = count of the
				// accumulating bitmap.
				paintBitmap.setPixel(this.pixels.get(i).total, this.pixels.get(i).count, this.pixels.get(i).getIndex());
			}
			// Scales by the picture size, so the thumbnail and the replay bitmap, both drawn with
			// the identity matrix, are stretched by the same factors.
			canvas.scale(1f * videoWidth / pictureWidth, 1f * videoHeight / pictureHeight);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(this.picture.getPictureInfo().getThumbnail(), matrix, paint);
		}
		// Drawn last, so painted cells cover the thumbnail as the replay advances.
		canvas.drawBitmap(paintBitmap, matrix, paint);
		return startCount >= maxCount;
	}

	/**
	 * Calc frames (duration*frame_rate/1000)
	 * @param delay duration of a frame in ms
	 * @return frames of the delay
	 */
	private int frameDuration(int delay) {
		int duration = (int) (delay * 1f * frameRate / 1000);
		return duration;
	}
	
	/**
	 * The GIF stage runs only for pictures that are both animated and completed.
	 */
	private boolean hasLoopConfig() {
		return picture.isAnimated() && picture.isCompleted();
	}
	
	/**
	 * Reads logo.png from the app assets; it returns null when reading fails or decoding gives no
	 * bitmap.
	 */
	private Bitmap loadLogo() {
		Bitmap bitmap = null;
		InputStream inputStream = null;
		try {
			inputStream = com.ihs.app.framework.AppFramework.getContext().getResources().getAssets().open("logo.png");
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
}
