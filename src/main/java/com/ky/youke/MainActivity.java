/*
 * Runs the app's main screen: a bottom bar of five buttons, where four switch between lazily
 * created fragments in one container and the middle one opens a popup for shooting, picking a
 * local video or posting a dynamic. On creation it fetches the user's profile and the latest
 * version info over HTTP. Both replies come back through a Handler that parses them, caches
 * profile fields in SpUtils and may show an update dialog. A picked video is resolved from its Uri
 * to a file path, checked against a 50 MB limit and passed to the posting screen. EventBus events
 * close the screen, push version data or start the install-permission flow, and request codes
 * route permission and activity results back to these paths.
 */
package com.ky.youke;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.ky.youke.activity.dynamic.PublicDynamicActivity;
import com.ky.youke.activity.mine.UserMsgActivity;
import com.ky.youke.activity.poslocalvideo.PostLocalVideoActivity;
import com.ky.youke.app.Constant;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.mine.UserMsgBean;
import com.ky.youke.event.CloseActivityEvent;
import com.ky.youke.event.PermissionEvent;
import com.ky.youke.event.TipChangeEvent;
import com.ky.youke.event.VersionEvent;
import com.ky.youke.fragment.follow.Fg_Follow;
import com.ky.youke.fragment.home_page.Fg_HomePage;
import com.ky.youke.fragment.mall.Fg_Mall;
import com.ky.youke.fragment.mine.Fg_Mine;
import com.ky.youke.fragment.shooting.ShootingActivity;
import com.ky.youke.network.BjOkHttpClient;
import com.ky.youke.popupwindow.PostVideoPop;
import com.ky.youke.utils.AppUtils;
import com.ky.youke.utils.DownloadUtils;
import com.ky.youke.utils.ScreenUtils;
import com.ky.youke.utils.SpUtils;
import com.ky.youke.utils.StringUtil;
import com.ky.youke.utils.ToastUtil;
import com.tencent.rtmp.TXLiveBase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 *
 */
public class MainActivity extends BaseActivity {
    public static final String TAG = "MainActivity:lihua";
    private Context context = this;
    private LinearLayout ll_Bottom;
    private LinearLayout ll_HomePage;
    private LinearLayout ll_SecondPage;
    private LinearLayout ll_ThreedPage;
    private LinearLayout ll_FourPage;
    private LinearLayout ll_FivePage;
    private ImageView img_five, img_four, img_three, img_second, img_first;
    private TextView tv_first, tv_second, tv_three, tv_four, tv_five;
    private Fg_HomePage fg_HomePage;
    private Fg_Follow fg_Follow;
    private Fg_Mall fg_mall;
    private Fg_Mine fg_Mine;
    private PostVideoPop mPopupWindow;
    private FragmentManager fragmentManager;
    /**
     * Both colours are parsed with Color.parseColor on every tab change; checked marks the
     * selected tab, unchecked the other four.
     */
    private String checkedColor = "#F5503E";
    private String uncheckedColor = "#666666";
    /**
     * Shared by the two version paths (parseVersionMsg and setVersionMsg), the update dialog's
     * confirm button and downloadApk; whichever path wrote it last decides what is opened or
     * downloaded.
     */
    private String downloadUrl = "";
    private String release = "";
    // 是否连期退出
    private boolean mIsExit;
    private DownloadUtils downloadUtils;
    private String access_toekn = "";
    private NormalDialog dialog_updata;
    private BounceTopEnter mBasIn;
    private SlideBottomExit mBasOut;
    // 用来标记关注页的显示
    private int mFollowPage = 0;
    // 成功失败
    private final int MSG_GET_USER_INFO_FAIL = 100;
    private final int MSG_GET_USER_INFO_SUCCESS = 101;
    private final int MSG_GET_VERSION_INO = 102;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A reply that comes after the screen was closed, as by a logout, changes nothing.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_USER_INFO_SUCCESS:
                    String user = (String) msg.obj;
                    parseUserMsg(user);
                    break;
                case MSG_GET_VERSION_INO:
                    String version = (String) msg.obj;
                    parseVersionMsg(version);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        display.getWidth();

        log("width:" + display.getWidth() + ";height:" + display.getHeight());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = ScreenUtils.getScreenHeight(this);
        int width = ScreenUtils.getScreenWidth(this);
        // Orientation compares width and height in dp: for example 1080x2340 px at density 3 gives
        // 360 by 780 dp, so wdp < hdp and the value is -1; a wider screen gives 1 and a square one
        // 0.
        int Orientation = 0;
        float wdp = width / displayMetrics.density;
        float hdp = height / displayMetrics.density;
        if (wdp < hdp) {
            Orientation = -1;
        } else if (wdp > hdp) {
            Orientation = 1;
        } else if (wdp == hdp) {
            Orientation = 0;
        }
        // The layout must be set and initView run before setTabSelection, which uses the tab views
        // and fragmentManager; reversing these steps would dereference null fields.
        setContentView(R.layout.activity_main);
        initView();
        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);

        TXLiveBase.getSDKVersionStr();

        // Asks for storage write access with request code 1001; onRequestPermissionsResult has no
        // branch for 1001, so the answer only affects later permission checks.
        checkSDCardPermission();
        // Both requests are asynchronous; their results come back later through handler, after
        // onCreate has returned.
        getUserMsg();
        getVersionCode();
    }

    @Override
    public void initView() {
        super.initView();
        ll_Bottom = (LinearLayout) findViewById(R.id.bottom);
        ll_HomePage = (LinearLayout) findViewById(R.id.ll_bottom_HomePage);
        ll_SecondPage = (LinearLayout) findViewById(R.id.ll_bottom_SecondPage);
        ll_ThreedPage = (LinearLayout) findViewById(R.id.ll_bottom_ThreePage);
        ll_FourPage = (LinearLayout) findViewById(R.id.ll_bottom_FourPage);
        ll_FivePage = (LinearLayout) findViewById(R.id.ll_bottom_FivePage);
        img_first = (ImageView) findViewById(R.id.img_HomePage);
        img_second = (ImageView) findViewById(R.id.img_SecondPage);
        img_three = (ImageView) findViewById(R.id.img_ThreePage);
        img_four = (ImageView) findViewById(R.id.img_FourPage);
        img_five = (ImageView) findViewById(R.id.img_FivePage);
        tv_first = (TextView) findViewById(R.id.tv_HomePage);
        tv_second = (TextView) findViewById(R.id.tv_SecondPage);
        tv_three = (TextView) findViewById(R.id.tv_ThreePage);
        tv_four = (TextView) findViewById(R.id.tv_FourPage);
        tv_five = (TextView) findViewById(R.id.tv_FivePage);
        ll_HomePage.setOnClickListener(this);
        ll_SecondPage.setOnClickListener(this);
        ll_ThreedPage.setOnClickListener(this);
        ll_FourPage.setOnClickListener(this);
        ll_FivePage.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so getIntent reads the new extras; any "tab" extra
        // other than -1 opens the follow tab with page 1, which setTabSelection passes to the
        // fragment once and then resets to 0.
        setIntent(intent);
        if (getIntent().getIntExtra("tab", -1) != -1) {
            mFollowPage = 1;
            setTabSelection(1);
        }
    }

    private void getUserMsg() {
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        // The uid comes from SpUtils with -1 as the default, so a missing stored id still sends a
        // request, with uid=-1.
        final int id = (int) SpUtils.get(context, "id", -1);
        client.get("https://api.shop.example/api/User/getUserInfo?uid=" + id, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is read in the callback and only the string is handed to handler, so
                // JSON parsing happens on handler's thread.
                String result = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = MSG_GET_USER_INFO_SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_GET_USER_INFO_FAIL);
            }
        });
    }

    private void getVersionCode() {
        BjOkHttpClient client = BjOkHttpClient.getInstance();
        Map<String, String> param = new HashMap<>();
        // Sends type=2 as the only form parameter; a failure posts the same fail code as the
        // profile request.
        param.put("type", "2");
        client.post("https://api.shop.example" + Constant.POST_GET_VERSION_CODE, param, new BjOkHttpClient.IBjOkHttpCallback() {
            @Override
            public void success(Response response) throws IOException {
                String result = response.body().string();
                Message msg = handler.obtainMessage();
                msg.what = MSG_GET_VERSION_INO;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void failed(IOException e) {
                handler.sendEmptyMessage(MSG_GET_USER_INFO_FAIL);
            }
        });
    }

    private void parseVersionMsg(String version) {
        try {
            JSONObject jsonObject = new JSONObject(version);
            // Only code 1 counts; the "v" field is parsed as an integer and compared with the
            // installed version code, so v "12" against installed 11 stores the url and shows the
            // dialog, while v "11" shows nothing.
            if (jsonObject.getInt("code") == 1) {
                JSONObject object = jsonObject.optJSONObject("data");
                String v = object.optString("v");
                String url = object.optString("url");
                int versionCode = AppUtils.getVersionCode(context);
                if (Integer.parseInt(v) > versionCode) {
                    downloadUrl = url;
                    showUpdataDialog("下载更新");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析用户信息
     *
     * @param user
     */
    private void parseUserMsg(String user) {
        try {
            JSONObject jsonObject = new JSONObject(user);
            // On code 1 the "data" object is mapped to UserMsgBean, and the nickname, share
            // fields, level name and avatar are cached under fixed SpUtils keys before
            // TipChangeEvent is posted, so subscribers read the fresh values.
            if (jsonObject.getInt("code") == 1) {
                JSONObject object = jsonObject.getJSONObject("data");
                UserMsgBean userMsgBean = new Gson().fromJson(object.toString(), UserMsgBean.class);
                SpUtils.put(context, "nickName", userMsgBean.getNickname());
                SpUtils.put(context, "reminder", userMsgBean.getShare().getReminder());
                SpUtils.put(context, "sharetitle", userMsgBean.getShare().getSharetitle());
                SpUtils.put(context, "url", userMsgBean.getShare().getUrl());
                SpUtils.put(context, "desc", userMsgBean.getShare().getDesc());
                SpUtils.put(context, "levelName", userMsgBean.getLevelName());
                SpUtils.put(context, "avatar", userMsgBean.getAvatar());
                TipChangeEvent event = new TipChangeEvent();
                EventBus.getDefault().post(event);
                // An empty or null nickname or avatar sends the user to UserMsgActivity with
                // completeInfo=1, on every profile load until both are filled.
                if (TextUtils.isEmpty(userMsgBean.getNickname()) || TextUtils.isEmpty(userMsgBean.getAvatar())) {
                    go2CompleteInfo();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed reply is passed to dateErr after printing the trace; nothing is cached
            // in that case.
            dateErr(e);
        }
    }

    private void go2CompleteInfo() {
        Intent intent = new Intent(this, UserMsgActivity.class);
        intent.putExtra("completeInfo", 1);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_bottom_HomePage:
                setTabSelection(0);
                break;
            case R.id.ll_bottom_SecondPage:
                setTabSelection(1);
                break;
            // The middle tab has no fragment: it only opens the post popup, and only when
            // hasPermission reports all three permissions already granted; otherwise the popup
            // opens from onRequestPermissionsResult.
            case R.id.ll_bottom_ThreePage:
                //拍摄
	            if (hasPermission()) {
		            showPopWindow();
	            }

                break;
            case R.id.ll_bottom_FourPage:
                setTabSelection(3);
                break;
            case R.id.ll_bottom_FivePage:
                setTabSelection(4);
                break;
        }
    }

    @Subscribe
    public void closeActivity(CloseActivityEvent closeActivityTag) {
        finish();
    }

    /**
     * 打开上传视频页面
     */
    private void startShootingActivity() {
        Intent recordIntent = new Intent(MainActivity.this, ShootingActivity.class);
        startActivity(recordIntent);
    }

    /**
     * Resets all five icons and labels to their unselected drawable and colour so setTabSelection
     * only has to highlight one.
     */
    private void clearSelection() {
        img_first.setImageResource(R.drawable.home);
        tv_first.setTextColor(Color.parseColor(uncheckedColor));

        img_second.setImageResource(R.drawable.focus);
        tv_second.setTextColor(Color.parseColor(uncheckedColor));

        img_three.setImageResource(R.drawable.paise);
        tv_three.setTextColor(Color.parseColor(uncheckedColor));

        img_four.setImageResource(R.drawable.mall);
        tv_four.setTextColor(Color.parseColor(uncheckedColor));

        img_five.setImageResource(R.drawable.me);
        tv_five.setTextColor(Color.parseColor(uncheckedColor));
    }

    /**
     * Hides every fragment created so far in the given transaction; ones still null were never
     * added and are skipped.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (fg_HomePage != null)
            transaction.hide(fg_HomePage);
        if (fg_Follow != null)
            transaction.hide(fg_Follow);
        if (fg_mall != null)
            transaction.hide(fg_mall);
        if (fg_Mine != null)
            transaction.hide(fg_Mine);
    }

    /**
     * Index 0, 1, 3 or 4 picks a tab; there is no case for 2, so that index would only clear the
     * highlights and hide all fragments. Each fragment is created and added with its tag on first
     * use, then only shown or hidden, so it keeps its views and state across tab changes.
     */
    private void setTabSelection(int i) {
        clearSelection();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (i) {
            case 0:
                img_first.setImageResource(R.drawable.home_h);
                tv_first.setTextColor(Color.parseColor(checkedColor));

                if (fg_HomePage == null) {
                    fg_HomePage = new Fg_HomePage();
                    transaction.add(R.id.Fragment, fg_HomePage, "homePageFragment");
                } else {
                    transaction.show(fg_HomePage);
                }
                break;

            case 1:
                img_second.setImageResource(R.drawable.focus_h);
                tv_second.setTextColor(Color.parseColor(checkedColor));
                if (fg_Follow == null) {
                    fg_Follow = new Fg_Follow();
                    // setPage gets mFollowPage on both creation and reshow, then mFollowPage goes
                    // back to 0, so a page set by onNewIntent applies to one selection only.
                    fg_Follow.setPage(mFollowPage);
                    transaction.add(R.id.Fragment, fg_Follow, "secondPageFragment");
                } else {
                    fg_Follow.setPage(mFollowPage);
                    transaction.show(fg_Follow);
                }
                mFollowPage = 0;
                break;
            case 3:
                img_four.setImageResource(R.drawable.mall_h);
                tv_four.setTextColor(Color.parseColor(checkedColor));
                if (fg_mall == null) {
                    fg_mall = new Fg_Mall();
                    transaction.add(R.id.Fragment, fg_mall, "fourPageFragment");
                } else {
                    transaction.show(fg_mall);
                }
                break;
            case 4:
                img_five.setImageResource(R.drawable.me_h);
                tv_five.setTextColor(Color.parseColor(checkedColor));
                if (fg_Mine == null) {
                    fg_Mine = new Fg_Mine();
                    transaction.add(R.id.Fragment, fg_Mine, "fivePageFragment");
                } else {
                    transaction.show(fg_Mine);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * 检测权限
     */
    private boolean hasPermission() {
        // Below API 23 permissions are granted at install and the method returns true; from 23 on,
        // every missing one of camera, audio and storage write is requested together under code
        // 1000 and false is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> mPermissionList = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.CAMERA);
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (mPermissionList.size() != 0) {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), 1000);
                return false;
            }
        }
        return true;
    }

    private void showPopWindow() {
        // The inflated view is discarded; PostVideoPop builds its own content.
        LayoutInflater.from(this).inflate(R.layout.view_post_video, null);
        mPopupWindow = new PostVideoPop(this, new PostVideoPop.IPostListener() {
            @Override
            public void postVideo(int id) {
                // Listener id 1 opens recording, 2 opens the video picker, any other value opens
                // the dynamic screen; the popup is dismissed in each case.
                if (id == 1) {
                    startShootingActivity();
                    mPopupWindow.dismiss();
                } else if (id == 2) {
                    choiceVideo();
                    mPopupWindow.dismiss();
                } else {
                    go2Dynamic();
                    mPopupWindow.dismiss();
                }

            }
        });
        int[] ls = new int[2];
        img_three.getLocationOnScreen(ls);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        mPopupWindow.setWidth(screenWidth);
        // The popup spans the screen width and its top is placed above the middle tab icon: with
        // the icon at y 1800 and a popup height of 600, it is shown at y 1200.
        mPopupWindow.showPopupWindow(0, ls[1] - mPopupWindow.getHeight());
    }

    /**
     * 选择视频
     */
    private void choiceVideo() {
        // Both branches use request code 1000, which onActivityResult resolves to a file path; the
        // listed manufacturers get ACTION_GET_CONTENT, all others ACTION_PICK.
        if (isMIUI()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * 是否为小米
     *
     * @return
     */
    private boolean isMIUI() {
        // Matches Build.MANUFACTURER against three fixed names, ignoring case; any other value,
        // including null, returns false.
        String manufacturer = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(manufacturer) || "mix2".equalsIgnoreCase(manufacturer) || "mix3".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    /**
     * 跳转至dynamic
     */
    private void go2Dynamic() {
        startActivity(new Intent(this, PublicDynamicActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press shows a toast and arms mIsExit, and a second one within 2000 ms
        // finishes the screen; after that the delayed runnable clears the flag. The key is
        // consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsExit) {
                finish();
            } else {
                showToast("再按一次退出");
                mIsExit = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsExit = false;
                    }
                }, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void setVersion(VersionEvent version) {
        setVersionMsg(version.getVersion(), version.getSum(), version.getUrl(), version.getRelease());
    }

    public void setVersionMsg(String versionName, int versionCode, String url, String release) {
        // Only the version code decides: the dialog shows when the installed code is lower than
        // the event's, but url and release are stored either way, so a later download uses this
        // url.
        AppUtils.getVersionName(context);
        int version = AppUtils.getVersionCode(context);
        downloadUrl = url;
        this.release = release;
        if (version < versionCode) {
            showUpdataDialog(release);
        }
    }

    private void showUpdataDialog(String release) {
        // The first button only dismisses. The second opens downloadUrl with ACTION_VIEW and then
        // finishes this screen, reading the field at click time so it uses the latest value.
        dialog_updata = new NormalDialog(context);
        dialog_updata.title("发现新版本").content("" + release).style(1).titleTextSize(20)
                .showAnim(mBasIn).dismissAnim(mBasOut).show();
        dialog_updata.setOnBtnClickL(
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog_updata.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(downloadUrl));
                        startActivity(intent);
                        dialog_updata.dismiss();
                        finish();
                    }
                });
    }

    /**
     * android6.0 替换权限管理器
     */
    public void requestAllPower() {
        // Downloads at once if storage write and install-packages are both granted. Otherwise it
        // shows a settings hint when a rationale is due for storage, or requests storage
        // read/write and install together under StringUtil.requestCode_Install.
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES)
                        == PackageManager.PERMISSION_GRANTED)) {
            downloadApk();
        } else {
            // 有权限没有通过，需要申请
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showToast("请去设置里面允许读写权限和安装权限");
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES}, StringUtil.requestCode_Install);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == StringUtil.requestCode_Install) {
            // 只看第一个权限的结果
            boolean isAllGranted = grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (isAllGranted) {
                downloadApk();
            } else {
                showToast("下载失败，请先允许文件读取权限");
            }
        } else if (requestCode == 1000) {
            // For code 1000 any single denial blocks the popup; an empty result array counts as
            // granted and opens it.
            boolean isGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isGranted = false;
                    break;
                }
            }
            if (isGranted) {
                showPopWindow();
            } else {
                // 被禁止授权
                Toast.makeText(this, "请前往设置开放摄像头权限", Toast.LENGTH_LONG).show();
            }
        }


    }

    public void downloadApk() {
        // Nothing is downloaded without a url from one of the version paths.
        if (downloadUrl == null || downloadUrl.equals(""))
            return;
        // A new DownloadUtils replaces any earlier one, and intallApk later reads its download id,
        // so intallApk depends on downloadApk having run first in this activity.
        downloadUtils = new DownloadUtils(context);
        downloadUtils.setSetting(false);
        downloadUtils.downloadAPK(downloadUrl, "base.apk");
    }

    /**
     * 安装APK
     */
    public void intallApk() {
        long apkId = this.downloadUtils.getDownloadId();
        this.downloadUtils.installAPK(apkId);
    }

    /**
     * 监听安装权限
     *
     * @param permissionEvent
     */
    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setInstallPermission(PermissionEvent permissionEvent) {
        // Only an event whose isSetting() is false opens the unknown-sources settings page for
        // this package, under request code 10086.
        if (!permissionEvent.isSetting()) {
            startInstallPermissionSettingActivity();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        //系统权限管理页面
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, 10086);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086) {
            // Installation goes ahead when the settings page returns RESULT_OK or when, on API 26
            // and up, the package manager already allows this app to request installs, since that
            // page may return without RESULT_OK.
            if (resultCode == RESULT_OK || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && getPackageManager().canRequestPackageInstalls())) {
                intallApk();
            } else {
                showToast("安装失败，请先允许安装权限");
            }
        } else if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                Uri uri = data.getData();
                String fileNormalPath = null;
                if (isMIUI()) {
                    try {
                        //保险起见try catch 一下
                        String docId = DocumentsContract.getDocumentId(uri);
                        // A document id such as "video:42" splits into type "video" and id "42",
                        // which selects the video table and queries _ID = 42.
                        String[] split = docId.split(":");
                        String type = split[0];
                        Uri contentUri = null;
                        if ("image".equals(type)) {
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        } else if ("video".equals(type)) {
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        } else if ("audio".equals(type)) {
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        }
                        String selection = MediaStore.Video.Media._ID + "=?";
                        String[] selectionArgs = new String[]{split[1]};
                        fileNormalPath = getDataColumn(context, contentUri, selection, selectionArgs);

                    } catch (Exception e) {
                        e.printStackTrace();
                        //出现异常时直接用原 uri 查询
                        fileNormalPath = getDataColumn(context, uri, null, null);
                    }
                } else {
                    // The other branch queries the returned Uri directly for the DATA column and
                    // keeps the first row's value when the column exists; the cursor is closed in
                    // finally even on exceptions.
                    final String[] columns = {MediaStore.Images.Media.DATA};
                    final Cursor cursor = getContentResolver().query(uri, columns, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int index = cursor.getColumnIndex(columns[0]);
                                if (index >= 0) {
                                    fileNormalPath = cursor.getString(index);
                                }
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
                // No resolved path means no further action.
                if (fileNormalPath == null) return;
                File file = new File(fileNormalPath);
                if (file.exists()) {
                    // The limit is 50 * 1024 * 1024 = 52,428,800 bytes; the check applies only if
                    // the file exists, so a path that does not exist is still passed on to the
                    // posting screen.
                    if (file.length() > 50 * 1024 * 1024) {
                        ToastUtil.showToast_L(this, "视频文件超过50M");
                        return;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("videoPath", fileNormalPath);
                gotoPublicActivity(bundle);
            }
        }
    }

    /**
     * 获取文件路径
     *
     * @param context       上下文
     * @param uri           uri
     * @param selection     SQL where 语句
     * @param selectionArgs SQL where 参数
     * @return 文件路径
     */
    public static String getDataColumn(Context context, Uri uri,
                                       String selection, String[] selectionArgs) {
        // Returns the DATA column of the first row, or null when the query yields no cursor or no
        // rows. getColumnIndexOrThrow throws if the column is absent, and the cursor is closed in
        // finally on every path.
        Cursor cursor = null;
        String column = MediaStore.Images.Media.DATA;
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 跳转至发布视频界面
     *
     * @param bundle
     */
    private void gotoPublicActivity(Bundle bundle) {
        // The posting screen gets the bundle's videoPath string as its intent extras.
        Intent intent = new Intent(this, PostLocalVideoActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void log(String s) {
        Log.d(TAG, s);
    }

    /**
     * Requests only when storage write is not yet granted.
     */
    protected void checkSDCardPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }
}
