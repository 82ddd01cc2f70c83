/*
 * Loads the stored avatar URL, nickname and sex into the form. A newly picked avatar is uploaded
 * at once and replaces avatar with a full image URL. Save posts all three values to saveUserMsg.
 * Both requests answer through callback, which passes the body to handler under the given code, or
 * MSG_FAIL on a network failure. Only after a code-1 save are the values written back to SpUtils,
 * UserInfoChangeEvent posted and the screen closed.
 */
package com.ky.youke.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.event.UserInfoChangeEvent;
import com.ky.youke.utils.FileUtil;
import com.ky.youke.utils.GlideImageLoader;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 个人资料: edits the avatar, nickname and sex of the logged-in user and saves them. MainActivity
 * opens it with completeInfo=1 when the nickname or avatar is empty.
 */
public class UserMsgActivity extends BaseActivity {
    /**
     * Request code for the gallery pick. It shares the value 1 with MSG_UPLOAD but is matched only
     * in onActivityResult.
     */
    private static final int IMAGE = 1;
    private static final int MSG_UPLOAD = 1;
    private static final int MSG_SAVE = 2;
    /**
     * Used for network failures of both requests, so the toast does not say which one failed.
     */
    private static final int MSG_FAIL = 3;

    private ImageView img_avatar;
    private EditText et_nickname;
    private RadioGroup rg_sex;
    /**
     * Full image URL, either stored or built in parseUpload. Empty means no avatar, and save
     * refuses then.
     */
    private String avatar;
    private GlideImageLoader imageLoader = new GlideImageLoader();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPLOAD:
                    parseUpload((String) msg.obj);
                    break;
                case MSG_SAVE:
                    parseSave((String) msg.obj);
                    break;
                case MSG_FAIL:
                    showToast("网络连接失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_msg);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_userMsg);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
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
        img_avatar = (ImageView) findViewById(R.id.img_userMsg_avatar);
        et_nickname = (EditText) findViewById(R.id.et_userMsg_nickname);
        rg_sex = (RadioGroup) findViewById(R.id.rg_userMsg_sex);
        img_avatar.setOnClickListener(this);
        findViewById(R.id.tv_userMsg_save).setOnClickListener(this);

        avatar = (String) SpUtils.get(this, "avatar", "");
        et_nickname.setText((String) SpUtils.get(this, "nickName", ""));
        // A stored "2" selects woman. Anything else, including nothing stored, selects man.
        rg_sex.check("2".equals(SpUtils.get(this, "sex", "")) ? R.id.rb_userMsg_woman : R.id.rb_userMsg_man);
        // With no stored avatar, the layout's own image stays.
        if (!TextUtils.isEmpty(avatar)) {
            imageLoader.displayImage(this, avatar, img_avatar);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_userMsg_avatar:
                // Picks from the shared external image collection; the answer returns under IMAGE.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), IMAGE);
                break;
            case R.id.tv_userMsg_save:
                save();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                // An IOException here means nothing is uploaded.
                upload(FileUtil.from(this, uri));
            } catch (IOException e) {
                dateErr(e);
            }
        }
    }

    /**
     * enqueue does not block, so the request can be started straight from the click's thread.
     */
    private void upload(File file) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file))
                .build();
        new OkHttpClient().newCall(new Request.Builder().url(StringUtil.uploadPic).post(body).build())
                .enqueue(callback(MSG_UPLOAD));
    }

    private void save() {
        String nickname = et_nickname.getText().toString().trim();
        // The avatar is checked first, so with both fields empty only the avatar toast shows.
        if (TextUtils.isEmpty(avatar)) {
            showToast("请上传头像");
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            showToast("请输入昵称");
            return;
        }
        List<RequestParams> params = new ArrayList<>();
        params.add(new RequestParams("uid", "" + SpUtils.get(this, "id", -1)));
        params.add(new RequestParams("nickname", nickname));
        params.add(new RequestParams("avatar", avatar));
        // Sex is sent as "2" for woman and "1" otherwise, the same codes initView reads back.
        params.add(new RequestParams("sex", rg_sex.getCheckedRadioButtonId() == R.id.rb_userMsg_woman ? "2" : "1"));
        OkHttpUtils.doPost(StringUtil.saveUserMsg, params, callback(MSG_SAVE));
    }

    private Callback callback(int what) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(MSG_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP response, including an error status, arrives here, and its body goes to
                // handler under what.
                Message msg = handler.obtainMessage(what);
                msg.obj = response.body().string();
                handler.sendMessage(msg);
            }
        };
    }

    private void parseUpload(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("code") == 1) {
                // The server returns a relative path, and imgbaseUrl is put in front. Example:
                // "a/b.png" becomes imgbaseUrl + "a/b.png".
                avatar = StringUtil.imgbaseUrl + jsonObject.getString("data");
                imageLoader.displayImage(this, avatar, img_avatar);
            } else {
                showToast(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            dateErr(e);
        }
    }

    private void parseSave(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The server's msg is shown whether the save succeeded or not.
            showToast(jsonObject.optString("msg"));
            if (jsonObject.getInt("code") == 1) {
                // The values are read again from the form, in the same forms that initView reads
                // on the next visit.
                SpUtils.put(this, "nickName", et_nickname.getText().toString().trim());
                SpUtils.put(this, "avatar", avatar);
                SpUtils.put(this, "sex", rg_sex.getCheckedRadioButtonId() == R.id.rb_userMsg_woman ? "2" : "1");
                EventBus.getDefault().post(new UserInfoChangeEvent());
                finish();
            }
        } catch (JSONException e) {
            dateErr(e);
        }
    }
}
