package com.ixvivan.lom;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import uk.lgl.modmenu.StaticActivity;

public class UnityPlayerActivity extends Activity {
    static final int MY_PERMISSIONS_REQUEST = 48576;
    static final int RC_REQUEST = 10001;
    static final String TAG = "Unity";
    public static UnityPlayerActivity instance;
    private static Context mContext;
    IabHelper mHelper;
    protected UnityPlayer mUnityPlayer;
    HashMap<String, Purchase> purchaseMap;
    static String token = "";
    static String AdID = "";
    public boolean active = false;
    String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    public void OpenAppInfo() {
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:com.ixvivan.lom"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
        }
    }

    public void InitPurchase() {
        this.purchaseMap = new HashMap<>();
        Log.d(TAG, "Creating IAB helper.@@@");
        this.mHelper = new IabHelper(this, "");
        this.mHelper.enableDebugLogging(true);
        Log.d(TAG, "Starting setup.");
        this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(UnityPlayerActivity.TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.d(UnityPlayerActivity.TAG, "Problem setting up in-app billing: " + result);
                    UnityPlayer.UnitySendMessage("PurchaseManager", "ResponseFromPlatform", "Error");
                    UnityPlayerActivity.this.mHelper = null;
                    return;
                }
                Log.d(UnityPlayerActivity.TAG, "Setup successful.");
                UnityPlayerActivity.this.CheckInvenctory();
            }
        });
    }

    public void CheckInvenctory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayerActivity.this.mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        Log.d(UnityPlayerActivity.TAG, "Query inventory finished.");
                        if (result.isFailure()) {
                            Log.d(UnityPlayerActivity.TAG, "Failed to query inventory: " + result);
                            return;
                        }
                        for (Purchase purchase : inventory.getAllPurchases()) {
                            String sku = purchase.getSku();
                            if (!UnityPlayerActivity.this.purchaseMap.containsKey(sku)) {
                                Log.d(UnityPlayerActivity.TAG, "inventory : [" + sku + "]");
                                UnityPlayerActivity.this.purchaseMap.put(sku, purchase);
                            }
                        }
                    }
                });
            }
        });
    }

    public void PurchaseProduct(final String productId, final String payload) {
        if (this.mHelper == null) {
            UnityPlayer.UnitySendMessage("PurchaseManager", "ResponseFromPlatform", "Error");
            return;
        }
        Log.d(TAG, "Purchase Product : " + productId + " payload : " + payload);
        if (this.purchaseMap.containsKey(productId)) {
            Purchase oldPurchase = this.purchaseMap.get(productId);
            Map<String, String> map = new HashMap<>();
            map.put("result", "success");
            map.put("purchase", oldPurchase.getOriginalJson());
            map.put("signature", oldPurchase.getSignature());
            JSONObject json = new JSONObject(map);
            Log.d(TAG, "Old PurchaseResult " + json.toString());
            UnityPlayer.UnitySendMessage("PurchaseManager", "PurchaseProductReceive", json.toString());
            return;
        }
        this.mHelper.launchPurchaseFlow(this, productId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchaseInfo) {
                Log.d(UnityPlayerActivity.TAG, "Purchase finished: " + result + ", purchase: " + purchaseInfo);
                if (result.isFailure()) {
                    Log.d(UnityPlayerActivity.TAG, "Error purchasing: " + result);
                    Map<String, String> map = new HashMap<>();
                    map.put("result", "failed");
                    JSONObject json = new JSONObject(map);
                    UnityPlayer.UnitySendMessage("PurchaseManager", "PurchaseProductReceive", json.toString());
                    return;
                }
                if (!UnityPlayerActivity.this.purchaseMap.containsKey(productId)) {
                    UnityPlayerActivity.this.purchaseMap.put(productId, purchaseInfo);
                }
                Map<String, String> map = new HashMap<>();
                map.put("result", "success");
                map.put("purchase", purchaseInfo.getOriginalJson());
                map.put("signature", purchaseInfo.getSignature());
                JSONObject json = new JSONObject(map);
                Log.d(UnityPlayerActivity.TAG, "PurchaseResult " + json.toString());
                UnityPlayer.UnitySendMessage("PurchaseManager", "PurchaseProductReceive", json.toString());
            }
        }, payload);
    }

    public void ConsumeProduct(final String pid) {
        if (this.purchaseMap == null) {
            return;
        }
        Log.d(TAG, "Purchase consume : " + pid);
        Purchase oldPurchase = this.purchaseMap.get(pid);
        if (oldPurchase == null) {
            Log.d(TAG, "Purchase not find : " + pid);
        } else {
            this.mHelper.consumeAsync(oldPurchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (result.isSuccess()) {
                        UnityPlayerActivity.this.purchaseMap.remove(pid);
                        Log.d(UnityPlayerActivity.TAG, "Purchase consume ok");
                        return;
                    }
                    Log.d(UnityPlayerActivity.TAG, "Error while consuming: " + result);
                }
            });
        }
    }

    public void Toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String GetLocale() {
        Log.d(TAG, "GetLocale");
        Locale current = getResources().getConfiguration().locale;
        return current.toString();
    }

    public String GetCountry() {
        Log.d(TAG, "GetCountry");
        Locale current = getResources().getConfiguration().locale;
        return current.getCountry();
    }

    public String GetConfig() {
        return "[Config]\nMarket=Google\nSkipNotice=True";
    }

    public String GetToken() {
        Log.d(TAG, "GetToken");
        return token;
    }

    public boolean CheckPermission() {
        for (String p : this.permissions) {
            int result = PermissionChecker.checkSelfPermission(this, p);
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                Log.d(TAG, "Check Permision : " + p);
                return false;
            }
        }
        return true;
    }

    public boolean RequestPermission() {
        List<String> keyset = new ArrayList<>();
        for (String p : this.permissions) {
            int result = PermissionChecker.checkSelfPermission(this, p);
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale : " + p);
                }
                Log.d(TAG, "request Permission : " + p);
                keyset.add(p);
            }
        }
        if (keyset.size() > 0) {
            ActivityCompat.requestPermissions(this, keyset.toArray(new String[0]), MY_PERMISSIONS_REQUEST);
        } else {
            UnityPlayer.UnitySendMessage("TitleManager", "ResponsePermission", "true");
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            boolean result_OK = results.length > 0;
            for (int i = 0; i < results.length; i++) {
                boolean localResult = results[i] == PackageManager.PERMISSION_GRANTED;
                Log.d(TAG, permissions[i] + " Result : " + localResult);
                if (!localResult) {
                    result_OK = false;
                }
            }
            if (result_OK) {
                UnityPlayer.UnitySendMessage("TitleManager", "ResponsePermission", "true");
            } else {
                UnityPlayer.UnitySendMessage("TitleManager", "ResponsePermission", "false");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Intent myintent = new Intent(this, MessageForwardingService.class);
        myintent.setAction("com.google.android.c2dm.intent.RECEIVE");
        myintent.putExtras(intent);
        myintent.setData(intent.getData());
        startService(myintent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (this.mHelper != null && !this.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StaticActivity.Start(this);
        if (this.mUnityPlayer != null) {
            this.mUnityPlayer.quit();
            this.mUnityPlayer = null;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.mUnityPlayer = new UnityPlayer(this);
        setContentView(this.mUnityPlayer);
        this.mUnityPlayer.requestFocus();
        mContext = this;
        instance = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.mUnityPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.mUnityPlayer.stop();
    }

    @Override
    protected void onDestroy() {
        this.mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mUnityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mUnityPlayer.resume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            this.mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return this.mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return this.mUnityPlayer.injectEvent(event);
    }
}
