/*
 * Robolectric tests that launch UnityPlayerActivity through the app's launch intent and check each
 * bridge the game relies on: lifecycle and input forwarded to the engine view, billing,
 * permissions, settings screens, locale, config, token and notification forwarding. The stubbed
 * UnityPlayer logs under "UnityPlayer" whatever reaches the engine or the game's scripts. Most
 * tests therefore read ShadowLog and compare a whole sequence or its last entry. Purchases persist
 * in the billing stub's shared preferences, so a second activity built in the same test sees what
 * the first bought.
 */
package com.ixvivan.lom;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.vending.billing.IabHelper;
import com.google.firebase.messaging.MessageForwardingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    /**
     * Used to set whether the system would show a rationale for this permission, so both answers
     * can be tried after a denial.
     */
    static final String WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";
    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;

    /**
     * setup() takes the activity through create, start and resume. Every test therefore begins
     * with "start,resume" already logged by the engine stub.
     */
    @Before
    public void launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ixvivan.lom");
        controller = Robolectric.buildActivity(UnityPlayerActivity.class, launcher).setup();
        activity = controller.get();
    }

    /**
     * Collects the messages in the order they were logged, which the sequence assertions depend
     * on.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Throws IndexOutOfBoundsException when nothing was logged under the tag, so a missing answer
     * fails the test rather than passing silently.
     */
    static String lastLog(String tag) {
        List<String> messages = logs(tag);
        return messages.get(messages.size() - 1);
    }

    /**
     * Checks that the last engine log is a purchase answer and parses the JSON that follows the
     * prefix.
     */
    static JSONObject lastPurchaseReceived() throws Exception {
        String prefix = "UnitySendMessage PurchaseManager.PurchaseProductReceive ";
        String message = lastLog("UnityPlayer");
        assertTrue(message.startsWith(prefix));
        return new JSONObject(message.substring(prefix.length()));
    }

    @Test
    public void launcherStartsModMenuAndFocusedEngineView() {
        // Exactly one mod-menu start, carrying the app's package name, is expected per launch.
        assertEquals(Arrays.asList("Start com.ixvivan.lom"), logs("StaticActivity"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine view must be the first child of the content view and must hold focus, so key
        // events reach it.
        assertSame(activity.mUnityPlayer, content.getChildAt(0));
        assertTrue(activity.mUnityPlayer.hasFocus());
        assertSame(activity, UnityPlayerActivity.instance);
    }

    @Test
    public void lifecycleReachesEngine() {
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        controller.windowFocusChanged(false);
        activity.onLowMemory();
        // Three calls yield only two lowMemory entries, so one of these two trim levels does not
        // reach the engine.
        activity.onTrimMemory(15);
        activity.onTrimMemory(10);
        controller.pause().stop().destroy();
        assertEquals("start,resume,configurationChanged land,windowFocusChanged false,lowMemory,lowMemory,pause,stop,quit",
                String.join(",", logs("UnityPlayer")).replaceAll(" \\{.* land .*\\}", " land"));
    }

    @Test
    public void inputReachesEngineAndItsAnswerIsReturned() {
        // This constructor builds an ACTION_MULTIPLE event that carries the characters "ab".
        KeyEvent multiple = new KeyEvent(0, "ab", 0, 0);
        MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 10, 10, 0);
        hover.setSource(InputDevice.SOURCE_MOUSE);
        assertTrue(activity.dispatchKeyEvent(multiple));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(activity.dispatchGenericMotionEvent(hover));
        // After pause the stub's injectEvent returns false. The false from dispatchKeyEvent then
        // proves the activity returns the engine's answer instead of its own.
        controller.pause();
        assertFalse(activity.dispatchKeyEvent(multiple));
        assertEquals("start,resume,KeyEvent ACTION_MULTIPLE,KeyEvent ACTION_DOWN,KeyEvent ACTION_UP,MotionEvent ACTION_DOWN,"
                + "MotionEvent ACTION_HOVER_MOVE,pause,KeyEvent ACTION_MULTIPLE",
                String.join(",", logs("UnityPlayer")).replaceAll("injectEvent (\\w+) \\{ action=(\\w+)[^}]*\\}", "$1 $2"));
    }

    @Test
    public void purchaseBeforeSetupAnswersError() {
        // InitPurchase was not called, so billing is not set up and the game is sent an Error
        // through ResponseFromPlatform.
        activity.PurchaseProduct("gem", "order-1");
        assertEquals("UnitySendMessage PurchaseManager.ResponseFromPlatform Error", lastLog("UnityPlayer"));
    }

    @Test
    public void purchaseCancelledPaidOwnedAndConsumed() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        activity.InitPurchase();
        activity.PurchaseProduct("gem", "order-1");
        ShadowActivity.IntentForResult store = shadow.getNextStartedActivityForResult();
        assertEquals(UnityPlayerActivity.RC_REQUEST, store.requestCode);
        // A cancelled store screen gives a purchase answer whose result is "failed".
        shadow.receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertEquals("failed", lastPurchaseReceived().getString("result"));

        activity.PurchaseProduct("gem", "order-2");
        String json = "{\"productId\":\"gem\",\"developerPayload\":\"order-2\"}";
        // Pays by returning the store's JSON and signature in the extras the billing stub reads.
        // The stub then stores both under the product id.
        Intent paid = new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json).putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "c2ln");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, paid);
        JSONObject received = lastPurchaseReceived();
        assertEquals("success", received.getString("result"));
        assertEquals(json, received.getString("purchase"));
        assertEquals("c2ln", received.getString("signature"));

        // A second activity with its own billing helper finds "gem" already owned. PurchaseProduct
        // then answers from the inventory with the earlier JSON and signature, without opening the
        // store screen.
        UnityPlayerActivity relaunched = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        relaunched.InitPurchase();
        relaunched.PurchaseProduct("gem", "order-3");
        assertNull(shadowOf(relaunched).getNextStartedActivityForResult());
        assertEquals(received.toString(), lastPurchaseReceived().toString());

        relaunched.ConsumeProduct("gem");
        // Consuming a product that was never bought is logged under "Unity" and not sent to the
        // game.
        relaunched.ConsumeProduct("unknown");
        assertEquals("Purchase not find : unknown", lastLog("Unity"));
        relaunched.PurchaseProduct("gem", "order-4");
        // Once consumed, "gem" is no longer owned, so buying it opens the store screen again.
        assertNotNull(shadowOf(relaunched).getNextStartedActivityForResult());
    }

    @Test
    public void toastShowsText() {
        activity.Toast("Welcome");
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void localeAndCountryFollowConfiguration() {
        assertEquals("fr_FR", activity.GetLocale());
        assertEquals("FR", activity.GetCountry());
    }

    @Test
    public void configNamesMarket() {
        assertEquals("[Config]\nMarket=Google\nSkipNotice=True", activity.GetConfig());
    }

    @Test
    public void tokenIsWhatTheGameStored() {
        // The token is static and shared by every activity, so it is set back to empty afterwards.
        UnityPlayerActivity.token = "fcm-token";
        assertEquals("fcm-token", activity.GetToken());
        UnityPlayerActivity.token = "";
    }

    @Test
    public void permissionRequestAnswersTrueOnlyWhenAllAreGranted() {
        assertFalse(activity.CheckPermission());
        activity.RequestPermission();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UnityPlayerActivity.MY_PERMISSIONS_REQUEST, request.requestCode);
        assertArrayEquals(activity.permissions, request.requestedPermissions);
        // Both results are 0, meaning granted, so the game is told true.
        activity.onRequestPermissionsResult(request.requestCode, activity.permissions, new int[] {0, 0});
        assertEquals("UnitySendMessage TitleManager.ResponsePermission true", lastLog("UnityPlayer"));
        // An empty result, as when the request is interrupted, counts as not granted.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertEquals("UnitySendMessage TitleManager.ResponsePermission false", lastLog("UnityPlayer"));
        // One denial gives false whether or not the system would show a rationale for storage.
        for (boolean askAgain : new boolean[] {true, false}) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, askAgain);
            activity.onRequestPermissionsResult(request.requestCode, activity.permissions, new int[] {0, -1});
            assertEquals("UnitySendMessage TitleManager.ResponsePermission false", lastLog("UnityPlayer"));
        }

        shadowOf(activity.getApplication()).grantPermissions(activity.permissions);
        assertTrue(activity.CheckPermission());
        // With both permissions already held, RequestPermission answers true at once. The last
        // recorded request stays the same object, which shows no new request was made.
        activity.RequestPermission();
        assertEquals("UnitySendMessage TitleManager.ResponsePermission true", lastLog("UnityPlayer"));
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void appInfoOpensDetailsElseManageApplications() {
        activity.OpenAppInfo();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals(Uri.parse("package:com.ixvivan.lom"), details.getData());

        ResolveInfo manage = new ResolveInfo();
        manage.activityInfo = new ActivityInfo();
        manage.activityInfo.packageName = "com.android.settings";
        manage.activityInfo.name = "ManageApplications";
        Intent manageIntent = new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(manageIntent, manage);
        // From here an intent that no activity resolves throws when started. The details screen is
        // not registered, so OpenAppInfo must fall back to the manage-applications screen
        // registered above.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.OpenAppInfo();
        assertEquals(manageIntent.getAction(), shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationIntentIsForwardedToMessaging() {
        Intent notification = new Intent(Intent.ACTION_VIEW, Uri.parse("lom://inbox")).putExtra("from", "sender");
        // Delivered through onNewIntent. The activity must pass the notification to Firebase's
        // forwarding service as a RECEIVE intent, keeping its extras and data.
        controller.newIntent(notification);
        Intent forwarded = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        // The service must be declared in the manifest, or this lookup gives null.
        assertNotNull(activity.getPackageManager().resolveService(forwarded, 0));
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("sender", forwarded.getStringExtra("from"));
        assertEquals(notification.getData(), forwarded.getData());
    }
}
