/*
 * Builds the list of bomb offsets by concatenating integer arrays read from JSON assets
 * bomb/bomb_1.json up to bomb/bomb_N.json, where N is the configured bomb radius capped at 8.
 * Example: radius 3 reads files 1, 2 and 3 in that order. A radius of 0 or less gives an empty
 * list.
 */
package com.norsalix.game.colorfy.painting.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ihs.app.framework.AppFramework;
import com.norsalix.game.colorfy.framework.utils.FileUtils;
import com.norsalix.game.colorfy.painting.PaintingConfig;

import java.util.ArrayList;
import java.util.Arrays;

public class BombLoader {
    private ArrayList<Integer> offsets;

    public BombLoader() {
        offsets = loadOffsets();
    }

    private ArrayList<Integer> loadOffsets() {
        int radius = PaintingConfig.getBombRadius();
        if (radius > 8) {
            radius = 8;
        }
        ArrayList<Integer> offsets = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 1; i <=radius; i++) {
            String jsonPath = "bomb/bomb_" + String.valueOf(i) + ".json";
            // Each asset must hold a JSON array of integers; the arrays are appended in radius
            // order.
            offsets.addAll(Arrays.asList((Integer[]) gson.fromJson(FileUtils.readAssetAsString(AppFramework.getContext(), jsonPath), new TypeToken<Integer[]>() {
            }.getType())));
        }
        return offsets;
    }

    /**
     * Returns the field itself, so a caller that changes the list changes what later callers see.
     */
    public ArrayList<Integer> getOffsets() {
        return offsets;
    }
}
