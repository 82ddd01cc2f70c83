/*
 * Lets the user pick a nearby place and hands it to whichever screen listens for
 * ChoiceLocationEvent. Once coarse-location permission is confirmed, getLocationData starts an
 * AMap location client. The first fix with error code 0 stops and destroys that client and starts
 * an asynchronous POI search around the fix. The search callback rewrites the shared list and
 * refreshes the adapter. Tapping a row posts that row's snippet and coordinates on the default
 * EventBus and closes the screen.
 */
package com.ky.youke.activity.dynamic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;
import com.ky.youke.R;
import com.ky.youke.adapter.dynamic.LocationResultAdapter;
import com.ky.youke.base.BaseActivity;
import com.ky.youke.bean.dynamic.LocationInfo;
import com.ky.youke.custom.MyLinearLayoutManager;
import com.ky.youke.event.ChoiceLocationEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择地址定位页面
 */

public class ChoiceLocationActivity extends BaseActivity {

    private Context context = this;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private MyLinearLayoutManager layoutManager;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so both sides read this one field and stay in step if it changes.
     */
    private int LocationCode = 222;
    /**
     * Created only in getLocationData, so it stays null when permission is never granted, which is
     * why onDestroy checks it before use.
     */
    private AMapLocationClient mlocationClient;//声明AMapLocationClient类对象

    // 适配器部分
    private List<LocationInfo> list = new ArrayList<LocationInfo>();
    /**
     * Built over the list field itself rather than a copy, so the POI callback must clear and
     * refill that same list in place and then call notifyDataSetChanged for new rows to appear.
     */
    private LocationResultAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_choice_location);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        titleBar = findViewById(R.id.tb_choiceLoaction);
        recyclerView = findViewById(R.id.rv_choiceLocation);
        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocationResultAdapter(R.layout.item_location_result, list);
        recyclerView.setAdapter(adapter);
        titleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) { }

            @Override
            public void onRightClick(View v) { }
        });
        adapter.setOnItemChildClickListener(childClickListener);

        // Permission is checked last, so the adapter and click listener are already in place
        // before any search result can arrive.
        checkPermission();
    }

    /**
     * Only the item_location_result child is handled; the position indexes the same list the
     * adapter draws, so the click reads the row's stored snippet and coordinates.
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = (adapter, view, position) -> {
        switch (view.getId()) {
            case R.id.item_location_result:
                LocationInfo locationInfo = list.get(position);
                String locationDetail = locationInfo.getSnippet();
                double latitude = locationInfo.getLat();
                double longitude = locationInfo.getLng();
                // Any subscriber to ChoiceLocationEvent receives the chosen place; finish then
                // returns to the previous screen.
                EventBus.getDefault().post(new ChoiceLocationEvent(locationDetail, latitude, longitude));
                finish();
                break;
        }
    };


    /**
     * 检查定位权限
     */
    private void checkPermission() {
        // Only coarse location is checked and requested; when it is already granted, locating
        // starts at once without a dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LocationCode);
        } else {
            //已有权限
            getLocationData();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LocationCode) {
            // Only the first result is read, and an empty grantResults array, as when the request
            // is interrupted, counts as refused and shows the toast instead of locating.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocationData();
            } else {
                showToast("获取定位失败，请允许定位权限");
            }
        }
    }


    /**
     * 获取定位
     */
    private void getLocationData() {
        //初始化client
        mlocationClient = new AMapLocationClient(context);
        //设置定位参数
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        // 设置定位监听
        mlocationClient.setLocationListener(mLocationListener);
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        // Although an interval is set, only the first successful fix is used, because the listener
        // stops and destroys the client as soon as a fix with error code 0 arrives.
        locationOption.setOnceLocationLatest(true);
        // 设置定位参数
        mlocationClient.setLocationOption(locationOption);
        // 启动定位
        mlocationClient.startLocation();
    }


    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (null != amapLocation) {
                if (amapLocation.getErrorCode() == 0) {
                    // Stopping and destroying the client here means the POI search runs once per
                    // successful fix; onDestroy later calls stop and onDestroy on this same client
                    // object again.
                    mlocationClient.stopLocation();
                    mlocationClient.onDestroy();
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();
                    float accuracy = amapLocation.getAccuracy();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    Date date = new Date(amapLocation.getTime());
                    df.format(date);

                    // The query uses fixed keyword, type and city strings rather than anything
                    // taken from the fix; the fix only sets the centre of the search circle below.
                    String keyword = "楼";
                    String type = "公司";//搜索类型
                    String city = "路";//选择搜索城市
                    PoiSearch.Query query = new PoiSearch.Query(keyword, type, city);
                    //keyWord表示搜索字符串，第二个参数表示POI搜索类型，二者选填其一，
                    //第三个参数表示城市区号或者城市名
                    query.setPageSize(100);// 设置每页最多返回多少条poiitem
                    PoiSearch poiSearch = new PoiSearch(context, query);
                    // The bound is a 10000 metre circle around the fix, and with a page size of
                    // 100, one search returns at most 100 places.
                    poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 10000));
                    poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int i) {
                            // A non-success code or a missing result returns early, so the
                            // previous rows stay on screen unchanged.
                            if (i != AMapException.CODE_AMAP_SUCCESS || poiResult == null || poiResult.getPois() == null) {
                                return;
                            }
                            // Clearing before the loop makes each search replace the rows rather
                            // than append to an earlier result.
                            list.clear();
                            PoiSearch.Query query = poiResult.getQuery();
                            ArrayList<PoiItem> poiItems = poiResult.getPois();
                            for (PoiItem item : poiItems) {
                                String cityName = item.getCityName();
                                String detail = item.getSnippet();
                                LocationInfo info = new LocationInfo();
                                info.setSnippet(detail);
                                LatLonPoint point = item.getLatLonPoint();
                                // Each row keeps the item's own coordinates, not the user's fix,
                                // so the row click posts the place's position.
                                info.setLat(point.getLatitude());
                                info.setLng(point.getLongitude());
                                list.add(info);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onPoiItemSearched(PoiItem poiItem, int i) {

                        }
                    });
                    poiSearch.searchPOIAsyn();
                } else { //显示错误信息
                    showToast("定位失败，" + amapLocation.getErrorInfo());
                    sLog(amapLocation.getErrorInfo());
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when permission was never granted, because the client is built only in
        // getLocationData.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }


}
