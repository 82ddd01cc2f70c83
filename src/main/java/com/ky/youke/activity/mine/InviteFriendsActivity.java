/*
 * Invite page: shows the title from the "title" extra and the invite code stored under SpUtils key
 * "unique_id". Tapping tv_invite adds an InviteDialog fragment, and the underlined detail link
 * opens ActiveDetailActivity. As the InviteListener, weixin_invite builds a WeChat webpage message
 * from the stored "url", "sharetitle" and "desc" values, adds the app icon as a thumbnail, and
 * sends it through App.WXAPI to a chat session.
 */
package com.ky.youke.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.app.App;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.dialog.InviteDialog;
import com.ky.youke.listener.InviteListener;
import com.ky.youke.utils.ImageUtil;
import com.ky.youke.utils.SpUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class InviteFriendsActivity extends BaseActivity implements InviteListener{

	private TitleBar mTb;
	private TextView mTv;
	private TextView mInvite_code;
	private TextView mTvDetail;
	private String title = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friend);
		title = getIntent().getStringExtra("title");
		mTv = findViewById(R.id.tv_invite);
		mTb = findViewById(R.id.tb_invite);
		mTvDetail = findViewById(R.id.tv_detail);
		// setFlags replaces all of the paint's flags with the underline flag rather than adding
		// it.
		mTvDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mInvite_code = findViewById(R.id.tv_invite_code);
		String invite_code = (String) SpUtils.get(InviteFriendsActivity.this, "unique_id", "");
		mInvite_code.setText("邀请码："+invite_code);
		mTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInviteDialog();
			}
		});

		mTvDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go2ActiveDetail();
			}
		});

		mTb.setOnTitleBarListener(new OnTitleBarListener() {
			@Override
			public void onLeftClick(View v) {
				finish();
			}

			@Override
			public void onTitleClick(View v) {

			}

			@Override
			public void onRightClick(View v) {

			}
		});
		mTb.setTitle(title);
	}

	private void showInviteDialog(){
		InviteDialog dialog = new InviteDialog(InviteFriendsActivity.this);
		// commitAllowingStateLoss lets the dialog be added even after the activity's state has
		// been saved; that transaction may then be lost if the activity is restored.
		getSupportFragmentManager().beginTransaction().add(dialog,"InviteDialog").commitAllowingStateLoss();
	}

	private void go2ActiveDetail(){
		Intent gointent = new Intent(InviteFriendsActivity.this, ActiveDetailActivity.class);
		startActivity(gointent);
	}

	@Override
	public void weixin_invite() {
	    // Each missing share value falls back to an empty string.
	    String url = (String) SpUtils.get(InviteFriendsActivity.this,"url","");
	    String sharetitle = (String) SpUtils.get(InviteFriendsActivity.this,"sharetitle","");
	    String desc = (String) SpUtils.get(InviteFriendsActivity.this,"desc","");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = sharetitle;
		msg.description = desc;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.you_icon);
		msg.thumbData = ImageUtil.bmpToByteArray(thumb, false);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "invite";
		req.message = msg;
		// WXSceneSession sends the message to a chat conversation, not to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		App.WXAPI.sendReq(req);
	}
}
