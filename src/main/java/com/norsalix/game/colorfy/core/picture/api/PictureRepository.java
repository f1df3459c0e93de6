/*
 * Declares the lookups a picture store offers: single pictures, category sources, and filtered
 * picture lists such as locked, auto-refresh, my-art and refreshed-since ones. It also declares a
 * load call and a flag that tells whether data initialization has finished.
 */
package com.norsalix.game.colorfy.core.picture.api;

import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.core.PictureSource;

import java.util.List;

/**
 * Pictures are looked up by id string; getPictureSource maps a category id to its source.
 */
public interface PictureRepository {

    List<PaintingPicture> getRefreshPictures(long refreshedAt);

    PictureSource getPictureSource(String categoryId);
    List<PictureSource> getCategories();
    List<PaintingPicture> getAutoRefreshPictures();
    List<PaintingPicture> getLockedPictures();
    List<PaintingPicture> getMyArtPictures();
    boolean isDataInitFinished();

    PaintingPicture getPicture(String pictureId);
    List<PaintingPicture> getAllPictures();

    void load();

    List<PaintingPicture> getPictures(PictureSource category, int count);
    List<PaintingPicture> getCategoryPictures(PictureSource category, int count);
}
