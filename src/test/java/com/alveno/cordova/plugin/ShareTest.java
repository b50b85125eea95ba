/*
 * Robolectric tests for the WeChat and Weibo share plugins. Each call goes through Page.exec, and
 * the intent started by the client SDK classes is read back from the activity's shadow. The
 * client's answer is replayed by creating the app's response activity with an errCode extra and
 * then polling the page. A local HttpServer serves a PNG so that a fetched thumbnail and the
 * fallback app icon can be told apart by width. installClient sets which client is present and at
 * what version.
 */
package com.alveno.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alveno.cordova.plugin.fenxiang.AccessTokenKeeper;
import com.alveno.enowapp.weiboapi.WBShareActivity;
import com.alveno.enowapp.wxapi.WXEntryActivity;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.Page;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * One share argument: share() fills imgUrl and wraps the object in a JSON array, and an empty
     * imgUrl must make the plugin send the app icon.
     */
    private static final String SHARE = "{\"webpageUrl\":\"http://example.com/a\",\"title\":\"标题\",\"description\":\"描述\",\"imgUrl\":\"%s\"}";
    private Page page;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        page = new Page();
        // A 16 x 16 thumbnail served from this machine; the app icon is 48 x 48.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and thumbUrl reads it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/thumb.png", exchange -> {
            // The length is sent up front, so the body must be exactly png.size() bytes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String share(String imgUrl) {
        return "[" + String.format(SHARE, imgUrl) + "]";
    }

    private String thumbUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void installClient(String packageName, int apiLevel) {
        PackageInfo client = new PackageInfo();
        client.packageName = packageName;
        // For Weibo, getWeiboAppSupportAPI reports this version code; the tests put one value on
        // each side of the accepted version for both clients.
        client.versionCode = apiLevel;
        shadowOf(page.activity.getPackageManager()).installPackage(client);
    }

    private int thumbWidth(Intent sent) {
        // 16 means the served image was used; 48 means the app icon was sent.
        byte[] thumb = sent.getByteArrayExtra("thumbData");
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth();
    }

    /** The client answers with each code; the response activity reports it to the page and closes. */
    private void answersReachThePage(Class<? extends Activity> answerActivity, int[] codes, String service,
            String action) throws Exception {
        // Codes are listed in the order the plugin numbers them, so the i-th code must come back
        // as success i. S01 is a success that closes the callback.
        for (int i = 0; i < codes.length; i++) {
            page.exec(service, action, share(""));
            Activity answer = Robolectric.buildActivity(answerActivity,
                    new Intent().putExtra("errCode", codes[i])).create().get();
            String result = page.poll();
            assertTrue(result, result.contains(" S01 " + service + action + " {\"success\":\"" + i + "\""));
            assertTrue(answer.isFinishing());
        }
    }

    @Test
    public void weixinSharesToTimelineAndChat() throws Exception {
        installClient("com.tencent.mm", 0x21020001);
        // A sent share queues nothing right away; its result arrives only when the client answers.
        assertNull(page.exec("WeiXinFenXiang", "pengYouQuan", share(thumbUrl("/thumb.png"))));
        Intent sent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // Scene 1 is WXSceneTimeline; chat shares use 0, WXSceneSession.
        assertEquals(1, sent.getIntExtra("scene", -1));
        assertEquals("your_weixin_api_appid", sent.getStringExtra("appId"));
        assertEquals("http://example.com/a", sent.getStringExtra("webpageUrl"));
        assertEquals("标题", sent.getStringExtra("title"));
        assertEquals("描述", sent.getStringExtra("description"));
        assertEquals(16, thumbWidth(sent));

        page.exec("WeiXinFenXiang", "haoYou", share(""));
        sent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(0, sent.getIntExtra("scene", -1));
        assertEquals(48, thumbWidth(sent));

        // The answer lands under the callback of the latest share, haoYou.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra("errCode", 0)).create();
        assertTrue(page.poll().contains("WeiXinFenXianghaoYou {\"success\":\"0\",\"xiaoxi\":\"正确返回\"}"));
    }

    @Test
    public void weixinChecksItsAppIdClientAndArguments() throws Exception {
        Bundle metaData = shadowOf(page.activity.getPackageManager())
                .getInternalMutablePackageInfo(page.activity.getPackageName()).applicationInfo.metaData;
        // Both a missing and an empty app id must be refused before anything else is checked.
        metaData.remove("weixin_api_appid");
        String missing = page.exec("WeiXinFenXiang", "haoYou", share(""));
        metaData.putString("weixin_api_appid", new String("")); // as read from the manifest
        for (String refused : new String[] {missing, page.exec("WeiXinFenXiang", "haoYou", share(""))}) {
            assertTrue(refused, refused.contains("weixin_api_appid 为空!"));
            assertFalse(refused, refused.contains("\"success\""));
        }
        metaData.putString("weixin_api_appid", "your_weixin_api_appid");
        // With the app id back but no client installed, the share is refused with -1.
        assertTrue(page.exec("WeiXinFenXiang", "haoYou", share(""))
                .contains("{\"success\":\"-1\",\"xiaoxi\":\"未安装微信客户端\"}"));
        installClient("com.tencent.mm", 0x21020000);
        // A client one version too old gives -2.
        assertTrue(page.exec("WeiXinFenXiang", "pengYouQuan", share("")).contains("\"success\":\"-2\""));
        installClient("com.tencent.mm", 0x21020001);
        // The arguments must be exactly one share object; an empty array and two objects are both
        // refused.
        assertTrue(page.exec("WeiXinFenXiang", "pengYouQuan", "[]").contains("参数错误"));
        String twoPages = "[" + String.format(SHARE, "") + "," + String.format(SHARE, "") + "]";
        assertTrue(page.exec("WeiXinFenXiang", "haoYou", twoPages).contains("参数错误"));
        // None of the refused calls started an activity.
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertTrue(page.exec("WeiXinFenXiang", "fenXiang", "[]").contains("不存在的指令!"));
    }

    @Test
    public void weixinAnswerCodesReachThePage() throws Exception {
        installClient("com.tencent.mm", 0x21020001);
        // WeChat's 0, -2, -4 and -1 must come back as 0 to 3; the first three are ERR_OK,
        // ERR_USER_CANCEL and ERR_AUTH_DENIED.
        answersReachThePage(WXEntryActivity.class, new int[] {0, -2, -4, -1}, "WeiXinFenXiang", "pengYouQuan");
    }

    @Test
    public void weiboSharesWithTheTokenThatSignInGave() throws Exception {
        installClient("com.sina.weibo", 10351);
        // No context serves /missing.png, so the fetch fails with a 404 and the 48-pixel app icon
        // must be sent instead.
        assertNull(page.exec("WeiboFenXiang", "fenXiang", share(thumbUrl("/missing.png"))));
        Intent sent = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("your_weibo_api_appkey", sent.getStringExtra("appKey"));
        assertEquals("标题", sent.getStringExtra("title"));
        assertEquals("标题", sent.getStringExtra("defaultText"));
        assertEquals("描述", sent.getStringExtra("description"));
        assertEquals("http://example.com/a", sent.getStringExtra("actionUrl"));
        assertFalse(sent.getStringExtra("identify").isEmpty());
        assertEquals(48, thumbWidth(sent));
        // No token was stored yet, so sendRequest made one and passed it to the listener; the
        // plugin must have saved it with AccessTokenKeeper.
        String token = sent.getStringExtra("token");
        assertEquals(token, AccessTokenKeeper.readAccessToken(page.activity).getToken());
        assertFalse(token.isEmpty());

        // A new page shares the same app preferences, so the saved token is sent again without
        // another sign-in.
        page = new Page();
        page.exec("WeiboFenXiang", "fenXiang", share(""));
        assertEquals(token, shadowOf(page.activity).getNextStartedActivity().getStringExtra("token"));

        Robolectric.buildActivity(WBShareActivity.class, new Intent().putExtra("errCode", 0)).create();
        assertTrue(page.poll().contains("WeiboFenXiangfenXiang {\"success\":\"0\",\"xiaoxi\":\"正确返回\"}"));
    }

    @Test
    public void weiboRefusesAnOldClientAndUnknownActions() throws Exception {
        // 10350 is one below the version accepted above, so the share is refused and no intent is
        // sent.
        installClient("com.sina.weibo", 10350);
        assertTrue(page.exec("WeiboFenXiang", "fenXiang", share(""))
                .contains("{\"success\":\"-1\",\"xiaoxi\":\"微博客户端版本较低\"}"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertTrue(page.exec("WeiboFenXiang", "haoYou", "[]").contains("不存在的指令!"));
    }

    @Test
    public void weiboAnswerCodesReachThePage() throws Exception {
        installClient("com.sina.weibo", 10351);
        // For Weibo, the codes 0, 1, 2 and 5 must come back as 0, 1, 2 and 3.
        answersReachThePage(WBShareActivity.class, new int[] {0, 1, 2, 5}, "WeiboFenXiang", "fenXiang");
    }
}
