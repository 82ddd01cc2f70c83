package com.ky.youke.base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * Base for the app's dialogs. Subclasses inflate their own view in onCreateView and set this as
 * the click listener of their buttons.
 */
public class BaseDialog extends DialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }
}
