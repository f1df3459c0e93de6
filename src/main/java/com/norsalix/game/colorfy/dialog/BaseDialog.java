/*
 * DialogFragment base that shows itself through a plain add transaction. It offers setupWindow,
 * which subclasses call to make their dialog full-screen, title-less and transparent.
 */
package com.norsalix.game.colorfy.dialog;

import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.norsalix.game.colorfy.framework.utils.CommonUtils;

public class BaseDialog extends DialogFragment {
    @Override
    public void show(FragmentManager manager, String tag) {
        // A plain commit throws IllegalStateException if the activity has already saved its state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commit();
    }

    /**
     * Must be called from onCreateView, when getDialog() is non-null and its content is not yet
     * set, because requestWindowFeature has to come before the content.
     */
    public void setupWindow() {
        android.app.Dialog dialog = getDialog();
        Window window =dialog.getWindow();

        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        CommonUtils.removeDialogDivider(getDialog());
    }
}
