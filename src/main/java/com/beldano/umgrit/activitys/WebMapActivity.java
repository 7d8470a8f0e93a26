/*
 * Map screen with two modes, chosen by the "location" extra. If the extra is present, it is parsed
 * as "longitude,latitude", the map is centred there at zoom 18 under a pin, and the send button is
 * hidden. If it is empty, a Baidu LocationClient reports fixes every 5000 ms. Each fix recentres
 * the map at zoom 20 and rebuilds locationMessage as JSON. The send button returns that message
 * and isGroup to the caller. Lifecycle calls are forwarded to the MapView, and onDestroy nulls
 * mMapView so that late fixes are ignored.
 */
package com.beldano.umgrit.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.donkingliang.imageselector.utils.StringUtils;
import com.beldano.umgrit.R;
import com.beldano.umgrit.utils.StatusBarTools;
import com.beldano.umgrit.utils.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class WebMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to null in onDestroy; the lifecycle methods and the location listener check it before
     * use.
     */
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private LocationClient mLocationClient;
    /**
     * Expected as "longitude,latitude": "116.40,39.90" becomes LatLng(39.90, 116.40) because the
     * parts are swapped when parsed.
     */
    public String location;
    /**
     * The request code the map screen is started with; it also sends it back as the result code.
     */
    public static final int REQUEST_CODE_SEND = 1;//地图选点回调Code

    private TextView tv_location_send;//发送按钮
    /**
     * Stays null until the first fix arrives, so tapping send before then returns a null
     * "location" extra.
     */
    private String locationMessage;//返回的信息
    /**
     * Read from the starting intent and echoed back in the result, so the caller knows which
     * conversation to send to.
     */
    private boolean isGroup = false;//是否是群聊

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_map);
        StatusBarTools.setActivityStatus(this, UserConfig.getUserSelectedColor(), UserConfig.getUserSelectedColor() == UserConfig.defaultColor);

        //获取经纬度
        location = getIntent().getStringExtra("location");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        tv_location_send = findViewById(R.id.tv_title_right);
        tv_location_send.setOnClickListener(this);
        findViewById(R.id.tv_title_back).setOnClickListener(this);

        mMapView = findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        //如果地点不为空时，初始化地图
        if (!StringUtils.isEmptyString(location)) {
            //不为空，跳转，并且不显示发送按钮
            tv_location_send.setVisibility(View.INVISIBLE);
            //初始化，设置地图中心点
            String[] split = location.split(",");
            // Fewer than two comma-separated parts throws ArrayIndexOutOfBoundsException, and a
            // non-numeric part throws NumberFormatException, both inside onCreate.
            LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
            MapStatusUpdate mapStatus = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(18).build());
            mBaiduMap.setMapStatus(mapStatus);
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin);
            //构建MarkerOption，用于在地图上添加Marker
            MarkerOptions option = new MarkerOptions()
                    .position(latLng)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
        } else {
            tv_location_send.setVisibility(View.VISIBLE);
            // The client exists only in this branch, which is why onDestroy null-checks it.
            mLocationClient = new LocationClient(this);
            // 设置定位条件
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true); // 是否打开GPS

            // The bd09ll coordinate type sets the system used for the longitude and latitude that
            // the listener writes into the coordinate string.
            option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
            option.setScanSpan(5000); // 设置发起定位请求的时间间隔，单位ms

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
            // Address and location-description output feed getCity, getDistrict, getStreet and
            // getLocationDescribe in the listener.
            option.setIsNeedLocationDescribe(true); // 设置是否需要地址描述
            option.setIsNeedAddress(true); // 设置是否需要地址信息
            // 设置定位参数
            mLocationClient.setLocOption(option);
            MyLocationListener myListener = new MyLocationListener();
            mLocationClient.registerLocationListener(myListener);
            // 开启定位
            mLocationClient.start();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_back:
                finish();
                break;
            case R.id.tv_title_right://发送按钮
                // The starting intent is reused as the result, so its original extras travel back
                // with "location" overwritten.
                Intent intent = getIntent();
                intent.putExtra("location", locationMessage);
                intent.putExtra("isGroup", isGroup);
                // The result code is REQUEST_CODE_SEND, which is 1 rather than RESULT_OK (-1), so
                // the caller must compare against 1.
                setResult(REQUEST_CODE_SEND, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // The map's own resume runs before super, mirroring onPause.
        if (mMapView != null) {
            mMapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The client is stopped before the map is torn down, and mMapView is then nulled so any
        // fix still in flight returns early in the listener.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroy();
    }

    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // MapView 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius()) // 设置定位数据的精度信息
                    .direction(location.getDirection()) // 设置定位数据的方向信息
                    .latitude(location.getLatitude()) // 设置定位数据纬度
                    .longitude(location.getLongitude()) // 设置定位数据经度
                    .build();
            mBaiduMap.setMyLocationData(data);
            //将定位到的地图设置为地图的中心店
            MapStatus mMapStatus = new MapStatus.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(20)//地图缩放级别
                    .build();
            MapStatusUpdate mMapUpadate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapUpadate);

            //构造位置信息
            String placeInfo = location.getCity() + location.getDistrict() + location.getStreet() + location.getLocationDescribe();//地址信息
            // Longitude comes first, the same order onCreate expects when parsing the "location"
            // extra.
            String coordinate = location.getLongitude() + "," + location.getLatitude();//坐标位置
            //构造Json，用于向Activity传参
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", 0);
                jsonObject.put("placeInfo", placeInfo);
                jsonObject.put("coordinate", coordinate);
                jsonObject.put("platform", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Overwritten on every fix, so send always returns the most recent position.
            locationMessage = jsonObject.toString();
        }
    }
}
