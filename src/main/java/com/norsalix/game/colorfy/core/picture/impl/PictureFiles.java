/*
 * Builds the storage paths that the picture code reads and writes, all under the app's internal
 * files directory. Two roots are used. The resource/ root holds the Config and Pictures
 * directories. The pictures/ root gets one folder per picture, named after its file name. Feature
 * flags choose between alternate config and refresh file names.
 */
package com.norsalix.game.colorfy.core.picture.impl;

import com.ihs.app.framework.AppFramework;
import com.norsalix.game.colorfy.core.PaintingPicture;
import com.norsalix.game.colorfy.framework.autopilot.FeatureConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureFiles {

    public static String getResourceDir() {
        return AppFramework.getContext().getFilesDir() + "/resource/";
    }

    public static String getRefreshInfoPath(long date) {
        return getResourceDir() + "refreshInfo/" + date;
    }

    public static String getPicturePath(PaintingPicture pic) {
        return getPicturesDir() + pic.getFileName();
    }

    public static String getPictureFolder(String level) {
        return getPicturesRoot() + "/" + level;
    }

    public static String getConfigDir() {
        return getResourceDir() + getConfigDirName();
    }

    public static String getGifPath(PaintingPicture pic) {
        // Swaps the .png extension for .gif, so a.png becomes a.gif; a name without .png comes
        // back unchanged.
        return getPicturesDir() + pic.getFileName().replace(".png", ".gif");
    }

    public static String getConfigDirName() {
        return "Config/";
    }

    public static String getPictureFolderOf(PaintingPicture pic) {
        return getPictureFolder(pic.getFileName());
    }

    public static String getPicturesDir() {
        return getResourceDir() + "Pictures/";
    }

    public static String getPictureFilePath(PaintingPicture pic) {
        // Since the folder takes the file's name, the result looks like .../pictures/a.png/a.png.
        return getPictureFolderOf(pic) + "/" + pic.getFileName();
    }

    public static String getConfigFilePath() {
        return getConfigDir() + getConfigFileName();
    }

    /**
     * Sequence file
     * @param pic Picture object
     * @return Sequence file path
     */
    public static String getSequencePath(PaintingPicture pic) {
        return getPictureFolderOf(pic) + "/" + pic.getFileName() + "_Sequence.txt";
    }
    /**
     * Formated CSV file
     * @return FIle name
     */
    public static String getConfigFileName() {
        if (FeatureConfig.isGrayPictureForced()) {
            return "picture_auto_refresh.csv";
        } else {
            return "picture.csv";
        }
    }

    public static String getSequenceFilePath(PaintingPicture pic) {
        // getSequencePath appends to the full name, so a.png gives a.png_Sequence.txt. This method
        // instead replaces the extension, giving a_Sequence.txt in the same folder.
        return getPictureFolderOf(pic) + "/" + pic.getFileName().replace(".png", "_Sequence.txt");
    }

    public static InputStream openPicture(PaintingPicture pic) throws IOException {
        // The caller owns the returned stream and must close it; a missing file surfaces as an
        // IOException.
        return new FileInputStream(getPicturePath(pic));
    }
    /**
     *
     * @return Absolute file path
     */
    public static String getRefreshMainFilePath() {
        if (FeatureConfig.isSandBoxEnabled()) {
            return getConfigDir() + "refresh_main_sandbox.csv";
        } else {
            return getConfigDir() + "refresh_main.csv";
        }
    }

    /**
     *
     * @return Relative file path
     */
    public static String getRelativeConfigFilePath() {
        // Gives the same file name as getConfigFilePath but without the resource directory prefix,
        // such as Config/picture.csv.
        return getConfigDirName() + getConfigFileName();
    }

    /**
     * Root directory of the picture folders
     */
    public static String getPicturesRoot() {
        return AppFramework.getContext().getFilesDir() + "/pictures";
    }
}
