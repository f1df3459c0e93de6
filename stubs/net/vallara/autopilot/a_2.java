// Stand-in for the autopilot topic config net.vallara.autopilot.a_2: a(topicId, key, default) reads
// Autopilot/<topicId>/<key> from the same optional assets config the ConfigManager stand-in reads, else the default.
package net.vallara.autopilot;

import com.ihs.commons.config.ConfigManager;

public class a_2 {

    public static String a(String topicId, String key, String defaultValue) {
        return ConfigManager.getString(defaultValue, "Autopilot", topicId, key);
    }
}
