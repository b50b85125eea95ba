/*
 * Robolectric tests that call the two push plugins through the Cordova bridge with Page.exec and
 * check their JSON answers and the SharedPreferences written by the push SDK classes. Baidu
 * registration takes its API key from the app's manifest meta-data, while Tencent registration
 * takes an account from the arguments and needs an active network. The listener cases start a
 * listener, make the plugin send a broadcast, and collect the relayed message with Page.poll.
 * After a new page load the listener must start again.
 */
package com.alveno.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.tencent.android.tpush.service.XGPushService;

import org.apache.cordova.Page;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Page page;

    @Before
    public void start() {
        page = new Page();
    }

    private SharedPreferences preferences(String name) {
        return page.activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void baiduPushStartsAndStopsWithTheManifestKey() throws Exception {
        String registered = page.exec("BaiduPushNotification", "registerPush", "[]");
        assertTrue(registered, registered.contains("{\"success\":\"0\",\"xiaoxi\":\"success\"}"));
        // startWork saves the key it is given, so this reads back which key registration used.
        assertEquals("your_baidu_api_key", preferences("com.baidu.android.pushservice").getString("api_key", null));

        assertTrue(page.exec("BaiduPushNotification", "unregisterPush", "[]").contains("\"success\":\"0\""));
        // stopWork removes the key, so null shows that unregisterPush stopped the work.
        assertNull(preferences("com.baidu.android.pushservice").getString("api_key", null));
        assertTrue(page.exec("BaiduPushNotification", "tuiSong", "[]").contains("不存在的指令!"));
    }

    @Test
    public void baiduPushRefusesAMissingOrEmptyKey() throws Exception {
        Bundle metaData = shadowOf(page.activity.getPackageManager())
                .getInternalMutablePackageInfo(page.activity.getPackageName()).applicationInfo.metaData;
        metaData.remove("baidu_api_key");
        String missing = page.exec("BaiduPushNotification", "registerPush", "[]");
        // new String makes an object distinct from the literal, so only an equality check, not a
        // reference comparison, finds it empty.
        metaData.putString("baidu_api_key", new String("")); // as read from the manifest
        for (String registered : new String[] {missing, page.exec("BaiduPushNotification", "registerPush", "[]")}) {
            assertTrue(registered, registered.contains("baidu_api_key 为空!"));
            assertFalse(registered, registered.contains("\"success\""));
        }
        // Neither refused call reached startWork, which would have stored the key.
        assertFalse(preferences("com.baidu.android.pushservice").contains("api_key"));
    }

    @Test
    public void baiduListenerRelaysBroadcastsAndStartsAgainOnANewPage() throws Exception {
        listenerRelaysBroadcastsAndStartsAgainOnANewPage("BaiduPushNotification", "baidu123");
    }

    @Test
    public void tencentListenerRelaysBroadcastsAndStartsAgainOnANewPage() throws Exception {
        listenerRelaysBroadcastsAndStartsAgainOnANewPage("TencentPushNotification", "tencent123");
    }

    /**
     * The callback id is service plus action, so the listener's results come back under, for
     * example, BaiduPushNotificationListenerstart.
     */
    private void listenerRelaysBroadcastsAndStartsAgainOnANewPage(String push, String msgId) throws Exception {
        String listener = push + "Listener";
        String started = page.exec(listener, "start", "[]");
        assertTrue(started, started.contains(listener + "start {\"success\":\"-1\",\"xiaoxi\":\"listener success\"}"));
        assertTrue(page.exec(push, "sendBroadcast", "[]").contains("\"success\":\"0\""));
        String message = page.poll();
        // In Cordova's message encoding, S11 is a success that keeps the callback open, so each
        // later broadcast can reach the same listener callback.
        assertTrue(message, message.contains(" S11 " + listener + "start {\"success\":\"0\""));
        assertTrue(message, message.contains("\"title\":\"消息标题\",\"msg_id\":\"" + msgId + "\""));
        assertTrue(page.exec(listener, "start", "[]").contains("listener already running."));

        // After another page loads, start must succeed again with -1, and broadcasts must still
        // reach the page.
        page.load("file:///android_asset/www/other.html");
        assertTrue(page.exec(listener, "start", "[]").contains("\"success\":\"-1\""));
        page.exec(push, "sendBroadcast", "[]");
        assertTrue(page.poll().contains(msgId));
    }

    @Test
    public void tencentPushRegistersWithItsTokenAndUnregisters() throws Exception {
        String registered = page.exec("TencentPushNotification", "registerPush", "[\"someone\"]");
        String token = preferences("com.tencent.android.tpush").getString("token", null);
        // registerPush creates the token and stores it in the tpush preferences; the answer must
        // carry that same token.
        assertTrue(registered, registered.contains("\"token\":\"" + token + "\""));
        assertEquals("someone", preferences("com.tencent.android.tpush").getString("account", null));
        // Registration must also start XGPushService.
        assertEquals(XGPushService.class.getName(),
                shadowOf(page.activity).getNextStartedService().getComponent().getClassName());

        assertTrue(page.exec("TencentPushNotification", "unregisterPush", "[]").contains("{\"success\":\"0\"}"));
        assertNull(preferences("com.tencent.android.tpush").getString("token", null));
        assertTrue(page.exec("TencentPushNotification", "tuiSong", "[]").contains("不存在的指令!"));
    }

    @Test
    public void tencentPushAnswersErrorsWithoutNetworkOrUserName() throws Exception {
        // With no active network, registerPush fails with code 10004 and the message "network
        // unavailable", which the answer shows joined.
        shadowOf((ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        String registered = page.exec("TencentPushNotification", "registerPush", "[\"someone\"]");
        assertTrue(registered, registered.contains("network unavailable10004"));
        // Without an account argument the plugin must answer with a JSON error.
        assertTrue(page.exec("TencentPushNotification", "registerPush", "[]").contains("JSON error"));
    }
}
