package com.norsalix.game.colorfy.core.picture.api;

import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureSource;

import java.util.List;

/**
 * Pictures are looked up by name string; getCategory maps a picture name to its source.
 */
public interface PictureRepository {

    List<PaintingPicture> getPicturesSince(long refreshedAt);

    PictureSource getCategory(String pictureName);
    List<PictureSource> getCategories();
    List<PaintingPicture> getRefreshPictures();
    boolean isLoaded();

    PaintingPicture getPicture(String pictureName);
    List<PaintingPicture> getAllPictures();
    List<PaintingPicture> getMainPictures();

    void load();

    List<PaintingPicture> getPictures(PictureSource category, int count);
}
