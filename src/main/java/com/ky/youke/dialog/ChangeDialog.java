/*
 * Asks for a number of coins to exchange and hands the typed text to a callback. Only the
 * (context, listener) constructor stores both the context, used for the keyboard and the toast,
 * and the listener; the other constructors leave both null. On a click the keyboard is hidden
 * first. An empty field then shows a toast, while any other text is passed on as typed, the field
 * is cleared and the dialog closes.
 */
package com.ky.youke.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ky.youke.R;
import com.ky.youke.utils.ToastUtil;

public class ChangeDialog extends Dialog {


    private Button mBtn;
    private EditText mEt;
    private Context mContext;
    private IChangeDialogListener mListener;

    public ChangeDialog(Context context, IChangeDialogListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
    }

    public ChangeDialog(@NonNull Context context) {
        super(context);
    }

    public ChangeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ChangeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change);

        mEt = findViewById(R.id.et_amount);
        mBtn = findViewById(R.id.tv_btn);
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                // Only emptiness is checked here; the string reaches change() unparsed, so any
                // number parsing is up to the listener.
                if (TextUtils.isEmpty(mEt.getText().toString())){
                    ToastUtil.showToast_L(mContext, "请输入兑换金币数量");
                }else {
                    mListener.change(mEt.getText().toString());
                    // Clearing the field means that a dialog shown again starts blank.
                    mEt.setText("");
                    dismiss();
                }
            }
        });

    }

    /**
     * Any exception, for example when no view has focus and getCurrentFocus() returns null, is
     * printed and swallowed, so the click handler continues.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface IChangeDialogListener{
        void change(String amount);
    }

}
