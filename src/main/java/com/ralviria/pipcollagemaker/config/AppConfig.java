/*
 * Holds app-wide settings and shared lists as mutable statics that other code reads and replaces,
 * plus a network connectivity check.
 */
package com.ralviria.pipcollagemaker.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralviria.pipcollagemaker.parser.model.BannerItem;
import com.ralviria.pipcollagemaker.parser.model.StickerItem;

import java.util.ArrayList;

public class AppConfig {

    public static String deviceIdKey = "DEVICE_ID";
    public static String appId = "114";
    public static String serviceUrl = "http://collage-service.example/diversity/service";
    public static String bannerUrl = "http://collage-service.example/diversity/images/banner/";
    public static ArrayList<StickerItem> stickerItems = new ArrayList<StickerItem>();
    public static ArrayList<StickerItem> frameItems = new ArrayList<StickerItem>();
    /**
     * The sync state is kept as the text "false", not as a boolean.
     */
    public static String syncFlag = "false";
    public static String optionalText;
    public static String optionalUrl;

    public static ArrayList<BannerItem> bannerItems = new ArrayList<BannerItem>();

    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
}
