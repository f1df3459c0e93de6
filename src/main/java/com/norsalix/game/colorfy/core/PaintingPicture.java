/*
 * Describes a paintable picture: its id, file, GIF and thumbnail paths, its free, unlocked,
 * started and completed flags, its paint state and red-dot flag, and status listeners registered
 * together with a Context. PictureStatus lists the values passed to
 * StatusListener.onStatusChanged.
 */
package com.norsalix.game.colorfy.core;

import android.content.Context;

import com.norsalix.game.colorfy.core.picture.impl.ArtworkImpl.ArtworkState;

public interface PaintingPicture {
	void markStarted();
	
	boolean isStarted();
	
	boolean isAnimated();
	
	com.norsalix.game.colorfy.core.picture.api.PictureInfo getPictureInfo();
	
	String getId();
	
	String getPicturePath();

	String getFileName();
	
	boolean isFree();
	
	boolean isCompleted();
	
	String getGifPath();
	
	String getThumbnailPath();

	void setUnlocked(boolean unlocked);
	
	boolean isUnlocked();
	
	void setPaintState(ArtworkState state);
	
	ArtworkState getPaintState();

	void setFinished(boolean finished);
	
	void addStatusListener(StatusListener listener, Context context);
	
	void removeStatusListener(StatusListener listener, Context context);
	
	void setShownRedDot(boolean shown);
	
	boolean isRedDotShown();
	
	void addToMyArt();

	public enum PictureStatus {
		NOT_START,START,PAINTING,Finished,UNLOCK, MY_ART, USER_PAINT_PICTURE, RED_DOT;
	}
	
	public interface StatusListener {
		void onStatusChanged(PictureStatus status);
	}
}
