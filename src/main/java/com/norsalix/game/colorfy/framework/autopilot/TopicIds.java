/*
 * Holds the remote config topic identifiers and the homepage event category and event names as
 * shared static strings.
 */
package com.norsalix.game.colorfy.framework.autopilot;

public class TopicIds {

    public static String topicId = "topic-1539929451819-781";
    public static String topicKey = "topic-6z9esplez";

    public static String homepageEventCategory = "homepage ui";
    public static String homepageEnterPictureEvent = "homepage_enter_picture";
    public static String enterHomepageEvent = "enter_homepage";

}
