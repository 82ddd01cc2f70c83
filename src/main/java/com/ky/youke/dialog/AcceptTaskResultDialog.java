/*
 * Shows a titled message with one confirm button after a task is accepted, and tells the caller
 * which of two outcomes it was showing. The four-argument constructor stores the title, content,
 * listener and outcome flag, and onCreateView inflates the layout, fills both texts and wires the
 * button. On a click, acceptSucceed is called when isSucceed is true and acceptFaild otherwise,
 * and the dialog then closes.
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
import com.ky.youke.listener.AcceptTaskListener;

public class AcceptTaskResultDialog extends BaseDialog {

    private TextView tv_title, tv_content, tv_sure;
    private String title, content;
    private AcceptTaskListener listener;
    /**
     * Defaults to true, so an instance built by the empty constructor would take the success
     * branch.
     */
    private boolean isSucceed = true;

    /**
     * Used when the system re-creates the dialog; BaseDialog then closes it.
     */
    public AcceptTaskResultDialog() {
    }

    public AcceptTaskResultDialog(String title, String content, AcceptTaskListener listener, boolean isSucceed) {
        this.title = title;
        this.content = content;
        this.listener = listener;
        this.isSucceed = isSucceed;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the default title bar and makes the window background transparent, so only the
        // inflated layout's own shape shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_accept_task_result, container, false);
        tv_title = view.findViewById(R.id.tv_dialog_taskResult_title);
        tv_content = view.findViewById(R.id.tv_dialog_taskResult_content);
        tv_sure = view.findViewById(R.id.tv_dialog_taskResult_sure);

        // Concatenating with "" turns a null title or content into the text "null" instead of
        // passing null to setText.
        tv_title.setText("" + title);
        tv_content.setText("" + content);

        // The listener must be non-null by now, since it is called without a check; both branches
        // dismiss after notifying.
        tv_sure.setOnClickListener(v -> {
            if (isSucceed) {
                listener.acceptSucceed();
                dismiss();
            } else {
                listener.acceptFaild();
                dismiss();
            }
        });
        return view;
    }
}
