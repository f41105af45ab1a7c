/*
 * Runs one UnityPlayerActivity through a typical session under Robolectric and prints what each
 * game-facing method returns; nothing is asserted. It covers locale, config, token, the permission
 * round trip, a cancelled purchase, a toast and the app-info screen, then tears the activity down.
 */
package com.ixvivan.lom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        // Robolectric prints every Log call here, so the stub UnityPlayer's record of what reached
        // the engine appears between the printed results.
        ShadowLog.stream = System.out;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixvivan.lom");
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        UnityPlayerActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);

        System.out.println("GetLocale: " + activity.GetLocale() + ", GetCountry: " + activity.GetCountry());
        System.out.println("GetConfig: " + activity.GetConfig().replace("\n", " "));
        System.out.println("GetToken: '" + activity.GetToken() + "'");
        System.out.println("CheckPermission: " + activity.CheckPermission());
        activity.RequestPermission();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // No dialog is shown. Granting in the shadow application and then delivering the result by
        // hand acts as the player allowing; 0 is PERMISSION_GRANTED for each of the two
        // permissions.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0, 0});
        System.out.println("CheckPermission after the player allowed: " + activity.CheckPermission());

        activity.InitPurchase();
        activity.PurchaseProduct("gem_100", "order-1");
        // The store screen is answered cancelled with no data, so the billing stub reports a
        // failed purchase. The product was never paid, so the consume that follows gets the stub's
        // not-owned answer.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        activity.ConsumeProduct("gem_100");

        activity.Toast("Welcome back");
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        activity.OpenAppInfo();
        Intent settings = shadow.getNextStartedActivity();
        System.out.println("OpenAppInfo: " + settings.getAction() + " " + settings.getDataString());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
    }
}
