/*
 * Builds and sends a new post from text, photos already uploaded and an optional place. Each photo
 * picked from the gallery is turned into a File by FileUtil.from and uploaded. On a code-1 answer
 * its returned path is inserted into list_pic just before the add cell. The publish button joins
 * those paths with commas and posts them with the text, uid and location. Both requests answer
 * through callback, which hands the body or the failure to handler as a Message, so parsing and
 * list changes run on the main thread.
 */
package com.ky.youke.activity.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.PublicPicAdapter;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.base.RequestParams;
import com.ky.youke.bean.dynamic.PublicPicEntity;
import com.ky.youke.custom.MyGridLayoutManager;
import com.ky.youke.event.ChoiceLocationEvent;
import com.ky.youke.event.PublicDynamicSucceedEvent;
import com.ky.youke.utils.FileUtil;
import com.ky.youke.utils.OkHttpUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.ky.youke.utils.Utils;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布动态: text, up to nine photos and a place.
 */
public class PublicDynamicActivity extends BaseActivity {
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int IMAGE = 1;
    /**
     * Bounds list_pic's total size, add cell included. Eight photos plus the add cell make nine. A
     * ninth photo pushes the size to ten, and parseUploadPic then drops the add cell.
     */
    private static final int MAX_PIC = 9;

    private Context context = this;
    private TitleBar titleBar;
    private EditText et_content;
    private RecyclerView recyclerView;
    private TextView tv_location;

    /**
     * The uploaded photos (type 2, their relative paths) and, while fewer than nine, the add cell
     * (type 1) at the end.
     */
    private List<PublicPicEntity> list_pic = new ArrayList<>();
    private PublicPicAdapter adapter;

    /**
     * With no place chosen, location stays empty and lat and lng go out as "0.0".
     */
    private String location = "";
    private double latitude, longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_public_dynamic);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_publicDynamic);
        et_content = findViewById(R.id.et_publicDynamic_content);
        recyclerView = findViewById(R.id.rv_publicDynamic_pic);
        tv_location = findViewById(R.id.tv_publicDynamic_location);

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
                doPublic();
            }
        });
        tv_location.setOnClickListener(this);

        // The list starts with only the add cell. The click listener and parseUploadPic both read
        // the last entry and rely on it being there.
        list_pic.add(new PublicPicEntity(null, PublicPicEntity.Pic_TypeAdd));
        // Three columns, so nine cells fill three rows.
        recyclerView.setLayoutManager(new MyGridLayoutManager(context, 3));
        adapter = new PublicPicAdapter(list_pic, context);
        adapter.setOnItemChildClickListener(childClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_publicDynamic_location:
                startActivity(new Intent(context, ChoiceLocationActivity.class));
                break;
        }
    }

    /**
     * position is the tapped item's index in list_pic, which is the adapter's data.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.item_public_add:
                openAlbum();
                break;
            case R.id.img_item_public_colse:
                // Example: with nine photos, removing index 3 leaves eight photos whose last entry
                // is a photo, so the add cell is appended and the size is nine again.
                list_pic.remove(position);
                // With nine photos the add cell was gone; removing one brings it back.
                if (list_pic.get(list_pic.size() - 1).getItemType() != PublicPicEntity.Pic_TypeAdd) {
                    list_pic.add(new PublicPicEntity(null, PublicPicEntity.Pic_TypeAdd));
                }
                adapter.notifyDataSetChanged();
                break;
        }
    };

    /**
     * The place chosen in ChoiceLocationActivity.
     */
    @Subscribe
    public void choiceLocation(ChoiceLocationEvent event) {
        // A later choice replaces the earlier one, and all three values go out with the next
        // publish.
        location = event.getLocationDetail();
        latitude = event.getLatitude();
        longitude = event.getLongitude();
        tv_location.setText(location);
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        // Any image type may be picked; the answer comes back to onActivityResult under IMAGE.
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            try {
                // If the Uri cannot be turned into a File, nothing is uploaded and the failure
                // toast shows.
                uploadPic(FileUtil.from(context, uri));
            } catch (IOException e) {
                e.printStackTrace();
                dateErr(e);
                showToast("上传图片失败");
            }
        }
    }

    /**
     * Message codes pair up per request: 0/1 upload, 2/3 publish.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showToast("上传图片失败");
                    break;
                case 1:
                    parseUploadPic((String) msg.obj);
                    break;
                case 2:
                    showToast("发布失败");
                    break;
                case 3:
                    parsePublic((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 上传图片
     */
    private void uploadPic(File file) {
        // The request is built off the main thread. enqueue then runs it asynchronously, and its
        // answer comes back through callback(0, 1).
        new Thread() {
            @Override
            public void run() {
                super.run();

                // The part is labelled image/png whatever format was picked.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/png"), file);
                // The server gets the photo in the form field "file", under the file's own name.
                MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), requestBody)
                        .build();
                Request request = new Request.Builder()
                        .post(multipartBody)
                        .url(StringUtil.uploadPic)
                        .build();
                new OkHttpClient().newCall(request).enqueue(callback(0, 1));
            }
        }.start();
    }

    /**
     * The answer's data is the photo's relative path. It goes in before the add cell, and the add
     * cell goes once there are nine photos.
     */
    private void parseUploadPic(String result) {
        try {
            // A body that is not JSON, or has no int "code", throws JSONException and is caught
            // below.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("code") == 1) {
                String path = jsonObject.getString("data");
                // Example: [p1, p2, add] has size 3, so addPosition is 2; inserting there gives
                // [p1, p2, new, add].
                int addPosition = list_pic.size() - 1;
                // Without the add cell there are nine photos already.
                if (list_pic.get(addPosition).getItemType() == PublicPicEntity.Pic_TypeAdd) {
                    list_pic.add(addPosition, new PublicPicEntity(path, PublicPicEntity.Pic_TypeUrl));
                    if (list_pic.size() > MAX_PIC) {
                        list_pic.remove(list_pic.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                // optString gives an empty string when "msg" is missing.
                showToast(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * 发布动态. Text and photos may not both be empty.
     */
    private void doPublic() {
        // Trimming makes text of only spaces count as empty.
        String text = et_content.getText().toString().trim();
        StringBuilder photo = new StringBuilder();
        // Only photo cells count, so the add cell is skipped. Two photos give "a.png,b.png", with
        // commas only between paths.
        for (PublicPicEntity entity : list_pic) {
            if (entity.getItemType() == PublicPicEntity.Pic_TypeUrl) {
                if (photo.length() > 0) {
                    photo.append(",");
                }
                photo.append((String) entity.getData());
            }
        }
        // Either part may be empty, but not both.
        if (TextUtils.isEmpty(text) && photo.length() == 0) {
            showToast("请输入内容或添加图片");
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();

                List<RequestParams> params = new ArrayList<>();
                // The stored "id", with -1 as the default, sent as text.
                params.add(new RequestParams("uid", SpUtils.get(context, "id", -1) + ""));
                // The lists show the text through Utils.unicode2Emoji.
                params.add(new RequestParams("text", Utils.emoji2Unicode(text)));
                params.add(new RequestParams("photo", photo.toString()));
                params.add(new RequestParams("location", location));
                // Doubles turn into text in Java's default form, for example "0.0".
                params.add(new RequestParams("lat", latitude + ""));
                params.add(new RequestParams("lng", longitude + ""));
                OkHttpUtils.doPost(StringUtil.publicDynamic, params, callback(2, 3));
            }
        }.start();
    }

    private void parsePublic(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // On success the post event goes out before finish. On any other code the screen stays
            // open, so the user can try again.
            if (jsonObject.getInt("code") == 1) {
                showToast("发布成功");
                EventBus.getDefault().post(new PublicDynamicSucceedEvent());
                finish();
            } else {
                showToast(jsonObject.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            dateErr(e);
        }
    }

    /**
     * Maps OkHttp's two outcomes to handler messages. A network failure sends failWhat with no
     * body. Any HTTP response, whatever its status, sends resultWhat with the whole body text as
     * obj.
     */
    private Callback callback(final int failWhat, final int resultWhat) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(failWhat);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on OkHttp's thread, because handler only receives the
                // String.
                String result = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = resultWhat;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
    }
}
