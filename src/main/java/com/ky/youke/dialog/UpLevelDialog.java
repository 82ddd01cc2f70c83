/*
 * Shows a title and a message about a level change with one button that only closes the dialog.
 * The text is fixed at construction, and nothing is reported back to the caller.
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

public class UpLevelDialog extends BaseDialog {

    private TextView tv_title, tv_content, tv_sure;
    private String title, content;

    /**
     * Used when the system re-creates the dialog; BaseDialog then closes it.
     */
    public UpLevelDialog() {
    }

    public UpLevelDialog(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the title bar and makes the window transparent so that the layout's own
        // background shapes the dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_uplevel, container, false);
        tv_title = view.findViewById(R.id.tv_uplevel_title);
        tv_content = view.findViewById(R.id.tv_uplevel_content);
        tv_sure = view.findViewById(R.id.tv_uplevel_sure);

        // Concatenation turns a null title or content into the text "null" instead of passing
        // null.
        tv_title.setText("" + title);
        tv_content.setText("" + content);

        tv_sure.setOnClickListener(v -> {
            this.dismiss();
        });
        return view;
    }
}
