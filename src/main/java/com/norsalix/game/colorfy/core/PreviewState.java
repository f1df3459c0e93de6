/*
 * Holds a global preview-changed flag; every set posts preview_color_changed, even when the value
 * does not change.
 */
package com.norsalix.game.colorfy.core;

public class PreviewState {

	private static boolean changed;
	
	public static void setChanged(boolean changed) {
		PreviewState.changed = changed;
		com.ihs.commons.notification.NotificationCenter.sendNotification("preview_color_changed");
	}
	
	public static boolean isChanged() {
		return changed;
	}
	
}
