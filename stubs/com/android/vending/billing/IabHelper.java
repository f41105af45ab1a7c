// Stand-in for the store's in-app billing, not the billing service: it answers unpaid, and a product is owned, kept in
// shared preferences as the store would keep it, only once the store's screen returns it paid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
    static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String TAG = "IabHelper";
    final SharedPreferences ownedPurchases;
    final SharedPreferences ownedSignatures;
    boolean debugLogging = false;
    int requestCode;
    OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored here, so no purchase signature is ever checked; the library's IabHelper
     * verifies each purchase's signature against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.ownedPurchases = context.getSharedPreferences("store.purchases", Context.MODE_PRIVATE);
        this.ownedSignatures = context.getSharedPreferences("store.signatures", Context.MODE_PRIVATE);
    }

    public void enableDebugLogging(boolean enable) {
        this.debugLogging = enable;
    }

    /**
     * Reports success at once on the calling thread, where the library's IabHelper first binds to
     * the store's billing service and answers later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : this.ownedPurchases.getAll().keySet()) {
            inventory.purchases.add(new Purchase(sku, this.ownedPurchases.getString(sku, ""), this.ownedSignatures.getString(sku, "")));
        }
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        Intent intent = new Intent(ACTION_PURCHASE).putExtra("productId", sku).putExtra("developerPayload", extraData);
        // Starts a plain intent for result, where the library's IabHelper asks the billing service
        // for a buy intent and starts its sender.
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || this.purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = this.purchaseListener;
        this.purchaseListener = null;
        String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (this.debugLogging) {
            Log.d(TAG, "Purchase result " + resultCode + ": " + json);
        }
        if (resultCode != Activity.RESULT_OK || json == null) {
            listener.onIabPurchaseFinished(new IabResult(1, "Purchase cancelled."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(new JSONObject(json).getString("productId"), json, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            this.ownedPurchases.edit().putString(purchase.getSku(), json).apply();
            this.ownedSignatures.edit().putString(purchase.getSku(), purchase.getSignature()).apply();
            listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(6, "Bad purchase data: " + e.getMessage()), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (!this.ownedPurchases.contains(purchase.getSku())) {
            listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned: " + purchase.getSku()));
            return;
        }
        this.ownedPurchases.edit().remove(purchase.getSku()).apply();
        this.ownedSignatures.edit().remove(purchase.getSku()).apply();
        listener.onConsumeFinished(purchase, new IabResult(0, "Consumed " + purchase.getSku()));
    }
}
