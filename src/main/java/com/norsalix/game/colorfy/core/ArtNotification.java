/*
 * Supplies notification action names: one fixed my-art update action, and one action built per
 * artwork id.
 */
package com.norsalix.game.colorfy.core;

public class ArtNotification {
	
	public static String MY_ART_UPDATE_ACTION = "my_art_update_notification";
	
	public static String dataChangeAction(String artId) {
		return artId + "_Data_Change_Notification";
	}
	
}
