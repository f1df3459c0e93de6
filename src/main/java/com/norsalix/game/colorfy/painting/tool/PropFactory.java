package com.norsalix.game.colorfy.painting.tool;

/**
 * Creates tools by class, through their public no-argument constructors. The tools' field
 * initializers read config and assets, so this runs once the app context is set.
 */
public class PropFactory {

    public static <T extends Tool> T create(Class<T> type) {
        try {
            return type.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("cannot create tool " + type.getName(), e);
        }
    }
}
