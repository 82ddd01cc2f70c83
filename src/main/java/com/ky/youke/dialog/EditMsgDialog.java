/*
 * Edits one line of text for a TextView that the caller owns. The caller passes a title, a hint
 * and the target view. onCreateView shows the title and hint, and the confirm button copies the
 * typed text straight into that target. The dialog closes only on that path; otherwise it stays
 * open and shows a short toast.
 */
package com.ky.youke.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ky.youke.R;
import com.ky.youke.base.BaseDialog;
import com.ky.youke.utils.CheckNumberUtil;
import com.ky.youke.utils.ToastUtil;

public class EditMsgDialog extends BaseDialog {

    private Context context;
    private String title, hint;
    /**
     * Belongs to the caller's screen; this dialog writes into it but does not own it.
     */
    private TextView tv;

    /**
     * Used when the system re-creates the dialog; BaseDialog then closes it.
     */
    public EditMsgDialog() {
    }

    public EditMsgDialog(Context context, String title, String hint, TextView tv) {
        this.context = context;
        this.title = title;
        this.hint = hint;
        this.tv = tv;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = inflater.inflate(R.layout.dialog_edit_msg, container);
        TextView tv_title = view.findViewById(R.id.tv_title_editMsg);
        EditText et_content = view.findViewById(R.id.et_content_editMsg);
        TextView tv_sure = view.findViewById(R.id.tv_sure_editMsg);

        tv_title.setText("" + title);
        // The "" prefix turns a null title or hint into the text "null".
        et_content.setHint("" + hint);

        tv_sure.setOnClickListener(v -> {
            // When checkEditTextIsNull returns true, the text is copied and the dialog closes; a
            // false result keeps it open with a toast.
            if (CheckNumberUtil.checkEditTextIsNull(et_content)) {
                tv.setText(et_content.getText().toString());
                this.dismiss();
            } else {
                ToastUtil.showToast_S(context, "请输入");
            }
        });
        return view;
    }
}
