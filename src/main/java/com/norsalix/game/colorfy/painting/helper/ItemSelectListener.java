package com.norsalix.game.colorfy.painting.helper;

import com.norsalix.game.colorfy.painting.tool.Tool;

/**
 * Callback that receives the Tool which was selected.
 */
public interface ItemSelectListener {

    /**
     * Something was selected
     * @param item selected item.
     */
    void onItemSelect(Tool item);
}
