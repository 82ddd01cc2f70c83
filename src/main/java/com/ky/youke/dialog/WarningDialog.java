/*
 * Shows a confirmation dialog with a title, a body text and confirm and cancel buttons, and
 * reports the user's choice to a WarningListener. The texts are read back from the fragment
 * arguments each time the view is built. The listener is either passed to the constructor or, when
 * that field is empty, taken from the host activity by cast. Confirm hands the stored amount to
 * doSure and cancel calls doCancle, and both then dismiss the dialog.
 */
package com.ky.youke.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ky.youke.R;
import com.ky.youke.base.BaseDialog;
import com.ky.youke.listener.WarningListener;

/**
 * Des：警告确认弹窗
 */
public class WarningDialog extends BaseDialog {

    private String title;
    private String content;
    private String amount;
    private WarningListener listener;

    private TextView tv_title;
    private TextView tv_content;
    private TextView tv_sure;
    private TextView tv_cancle;

    /**
     * Used when the system re-creates the dialog: the texts come back from the arguments, and the
     * listener is the activity that shows it again.
     */
    public WarningDialog() {
    }

    /**
     * The three texts are kept in the arguments, and listener is dereferenced on either button
     * press.
     */
    public WarningDialog(String title, String content, String amount, WarningListener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("amount", amount);
        setArguments(args);
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Strips the title bar and the window background so only the inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // A key missing from the arguments yields null here.
        title = getArguments().getString("title");
        content = getArguments().getString("content");
        amount = getArguments().getString("amount");
        // After re-creation this field is null, so the host activity must implement
        // WarningListener or this cast throws ClassCastException.
        if (listener == null) {
            listener = (WarningListener) getActivity();
        }

        View view = inflater.inflate(R.layout.dialog_warning, container, false);
        tv_title = view.findViewById(R.id.tv_warning_title);
        tv_content = view.findViewById(R.id.tv_warning_content);
        tv_sure = view.findViewById(R.id.tv_warning_sure);
        tv_cancle = view.findViewById(R.id.tv_warning_cancle);

        // The concatenation turns a null title or content into the text null.
        tv_title.setText(title + "");
        tv_content.setText(content + "");
        // amount is passed to doSure unchanged, and the dialog closes only after the listener
        // returns.
        tv_sure.setOnClickListener(v -> {
            listener.doSure(amount);
            this.dismiss();
        });
        tv_cancle.setOnClickListener(v -> {
            listener.doCancle();
            this.dismiss();
        });

        return view;
    }
}
