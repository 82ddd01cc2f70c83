/*
 * Shows an untitled invite dialog on a transparent window with a WeChat option and a cancel
 * option. Each click first passes through BaseDialog's onClick. The WeChat option then calls the
 * listener's weixin_invite before dismissing, and cancel only dismisses.
 */
package com.ky.youke.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ky.youke.R;
import com.ky.youke.base.BaseDialog;
import com.ky.youke.listener.InviteListener;

/**
 * Des：邀请好友弹窗，选微信时交给listener分享
 */
public class InviteDialog extends BaseDialog {

    private InviteListener listener;

    /**
     * Used when the system re-creates the dialog; BaseDialog then closes it.
     */
    public InviteDialog() {
    }

    /**
     * The listener given here is the one called when WeChat is chosen.
     */
    public InviteDialog(InviteListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestWindowFeature has to run before the dialog's content is set, and DialogFragment
        // sets that content only after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the inflated layout draws a background.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        View view = inflater.inflate(R.layout.dialog_invite, container, false);
        view.findViewById(R.id.tv_invite_wechat).setOnClickListener(this);
        view.findViewById(R.id.tv_invite_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_invite_wechat:
                listener.weixin_invite();
                dismiss();
                break;
            case R.id.tv_invite_cancel:
                dismiss();
                break;
        }
    }
}
