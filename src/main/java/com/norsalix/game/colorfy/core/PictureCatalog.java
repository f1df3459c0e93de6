/*
 * Exposes the picture repository through a static getter, backed by the PictureDataManager
 * singleton.
 */
package com.norsalix.game.colorfy.core;

import com.norsalix.game.colorfy.core.picture.api.PictureRepository;
import com.norsalix.game.colorfy.core.picture.impl.PictureDataManager;

public class PictureCatalog {

    public static PictureRepository getCatalog() {
        return PictureDataManager.getInstance();
    }
}
