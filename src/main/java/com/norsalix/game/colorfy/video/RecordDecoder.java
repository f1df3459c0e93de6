package com.norsalix.game.colorfy.video;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF frame by frame, for RecordView (open, getCurrentFrame, getCurrentFrameDelay,
 * nextFrame, getFrameIndex) and GifVideoEncoder (read, getFrame, getDelay, advance). After
 * open/read it sits at frame 0; moving on from the last frame wraps to frame 0. Frames must be
 * read in order, once each, because each one is decoded on top of the previous one.
 */
public class RecordDecoder {

	private final StandardGifDecoder decoder = new StandardGifDecoder(new SimpleBitmapProvider());

	/**
	 * Reads the whole stream and closes it. Throws IOException when it is no GIF with frames.
	 */
	public void read(InputStream inputStream, int contentLength) throws IOException {
		int status = decoder.read(inputStream, contentLength);
		if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() <= 0) {
			throw new IOException("GIF cannot be decoded, status " + status);
		}
		// The decoder starts before the first frame.
		decoder.advance();
	}

	public void open(InputStream inputStream, int contentLength) throws IOException {
		read(inputStream, contentLength);
	}

	public int getFrameCount() {
		return decoder.getFrameCount();
	}

	public Bitmap getFrame() {
		return decoder.getNextFrame();
	}

	public Bitmap getCurrentFrame() {
		return getFrame();
	}

	/**
	 * Delay of the current frame in ms.
	 */
	public int getDelay() {
		return decoder.getNextDelay();
	}

	public int getCurrentFrameDelay() {
		return getDelay();
	}

	public int getFrameDelay(int index) {
		return decoder.getDelay(index);
	}

	public void advance() {
		decoder.advance();
	}

	public void nextFrame() {
		advance();
	}

	public int getFrameIndex() {
		return decoder.getCurrentFrameIndex();
	}

	/**
	 * Allocates fresh buffers and never reuses them, so a returned frame stays valid while shown.
	 */
	private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
		@Override
		public Bitmap obtain(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public void release(Bitmap bitmap) {
		}

		@Override
		public byte[] obtainByteArray(int size) {
			return new byte[size];
		}

		@Override
		public void release(byte[] bytes) {
		}

		@Override
		public int[] obtainIntArray(int size) {
			return new int[size];
		}

		@Override
		public void release(int[] array) {
		}
	}
}
