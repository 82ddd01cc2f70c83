package com.ky.youke.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Base for the app's dialogs. Subclasses inflate their own view in onCreateView and set this as
 * the click listener of their buttons.
 */
public class BaseDialog extends DialogFragment implements View.OnClickListener {

    /**
     * A dialog that the system re-creates has lost what its constructor took, so it closes; one
     * that keeps its values in its arguments stays.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && getArguments() == null) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
