package com.zennedor.fhouse;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;
import com.zennedor.baselib.BaseApp;
import com.zennedor.baselib.enumer.Constance;
import com.zennedor.baselib.utils.SharePreUser;
import com.zennedor.fhouse.bean.MyObjectBox;
import com.zennedor.fhouse.bean.UserBean;
import com.zennedor.fhouse.service.MyReceiver;

import io.objectbox.BoxStore;

/**
 * The application: holds the logged-in user (kept with the stored login data) and the last
 * location fix, opens the search history store and listens for the session-expiry broadcast.
 */
public class MyApp extends BaseApp {

    public static MyApp instance;

    /**
     * The search history store; null where ObjectBox has no native library (e.g. Linux arm64).
     */
    public static BoxStore boxStore;

    private UserBean userBean;
    private LatLng latLon;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            if (boxStore == null) boxStore = MyObjectBox.builder().androidContext(this).build();
        } catch (Throwable e) {
            // The app still runs, without search history.
            Log.w("MyApp", "ObjectBox store not available", e);
        }
        // BaseHttpManager sends "action_http_401" when the session has expired.
        IntentFilter filter = new IntentFilter("action_http_401");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(new MyReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(new MyReceiver(), filter);
        }
        // A SmartRefreshLayout ends a refresh or a load only through its header and footer; the
        // layouts declare none, so each list gets plain ones.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new RefreshHeaderWrapper(new View(context)));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new RefreshFooterWrapper(new View(context)));
        // AMapLocationClient's constructor throws until the privacy terms are shown and agreed.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
    }

    /**
     * The user goes with the stored login data: read back after a restart, gone once
     * SharePreUser.clearAll() has run (logout, 401).
     */
    public UserBean getUserBean() {
        String json = SharePreUser.INSTANCE.getString(Constance.USER.getV2());
        if (json.isEmpty()) {
            userBean = null;
        } else if (userBean == null) {
            userBean = new Gson().fromJson(json, UserBean.class);
        }
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
        SharePreUser.INSTANCE.saveString(Constance.USER.getV2(), userBean == null ? "" : new Gson().toJson(userBean));
    }

    public LatLng getLatLon() {
        return latLon;
    }

    public void setLatLon(LatLng latLon) {
        this.latLon = latLon;
    }
}
