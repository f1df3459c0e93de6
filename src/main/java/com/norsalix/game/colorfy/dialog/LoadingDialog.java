/*
 * Shows a progress dialog that cannot be cancelled, sized to wrap its content. Its content is a
 * custom layout whose loading image is loaded through the app's image helper. All setup happens in
 * onCreate, after the base class has created the dialog.
 */
package com.norsalix.game.colorfy.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bongolight.pixelcoloring.R;
import com.norsalix.game.colorfy.framework.utils.GlideHelper;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    private void setupViews(Context context) {
        // Neither back nor an outside touch closes it, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.progress_dialog);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attributes);

        ImageView loadingBar = findViewById(R.id.videoProgressbar);
        // The image is loaded with the dialog's own context, which is passed in from onCreate.
        GlideHelper.getRequestManager(context).load(R.drawable.loading60px).into(loadingBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews(getContext());
    }
}
