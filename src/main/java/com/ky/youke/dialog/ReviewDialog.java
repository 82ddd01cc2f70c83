/*
 * Shows an applicant's avatar, nickname, current level and requested level, and records a pass or
 * reject decision. The constructor takes the item bean, a listener and a context. onCreateView
 * fills the views from the bean and registers this dialog as the click handler for both buttons.
 * onClick, which overrides BaseDialog's handler, turns the tapped id into a decision code, hands
 * the same bean back to the listener and closes.
 */
package com.ky.youke.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.ky.youke.R;
import com.ky.youke.base.BaseDialog;
import com.ky.youke.bean.mine.ReviewItemBean;
import com.ky.youke.listener.ReviewListener;
import com.ky.youke.utils.GlideImageLoader;

public class ReviewDialog extends BaseDialog {

    private CircularImageView circularImageView;
    private TextView tv_dialog_userName, tv_dialog_currenLevel, tv_dialog_applyLevel, tv_dialog_NoPass, tv_dialog_Pass;
    private GlideImageLoader imageLoader = new GlideImageLoader();
    private ReviewItemBean bean;
    private ReviewListener listener;
    private Context context;

    /**
     * Used when the system re-creates the dialog; BaseDialog then closes it.
     */
    public ReviewDialog() {
    }

    public ReviewDialog(ReviewItemBean bean, ReviewListener listener, Context context) {
        this.bean = bean;
        this.listener = listener;
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_review, container, false);
        circularImageView = view.findViewById(R.id.img_dialog_userIcon);
        tv_dialog_userName = view.findViewById(R.id.tv_dialog_userName);
        tv_dialog_currenLevel = view.findViewById(R.id.tv_dialog_currenLevel);
        tv_dialog_applyLevel = view.findViewById(R.id.tv_dialog_applyLevel);
        tv_dialog_NoPass = view.findViewById(R.id.tv_dialog_NoPass);
        tv_dialog_Pass = view.findViewById(R.id.tv_dialog_Pass);

        // bean and context must be set, which only the three-argument constructor does.
        imageLoader.displayImage(context, bean.getAvatar(), circularImageView);
        tv_dialog_userName.setText("" + bean.getNickname());
        tv_dialog_currenLevel.setText("当前级别：" + bean.getLevelname());
        tv_dialog_applyLevel.setText("申请级别：" + bean.getApplyname());

        // Both buttons share one handler, and onClick tells them apart by view id.
        tv_dialog_NoPass.setOnClickListener(this);
        tv_dialog_Pass.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // BaseDialog's own click handling runs before the decision is reported.
        super.onClick(v);
        // The Pass button's id gives 1; any other id, which here can only be the NoPass button,
        // gives 2.
        listener.doPassOrNoPass(bean, v.getId() == R.id.tv_dialog_Pass ? 1 : 2);
        dismiss();
    }
}
