/*
 * Robolectric tests of the main activity as Page starts it. The launch URL from config must load
 * into the web view, and a loading dialog with a progress bar must follow loads of other pages.
 * The clipboard plugin must set and read text and refuse bad calls.
 */
package com.alveno.weiwanke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ProgressBar;

import org.apache.cordova.Page;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startLoadsTheLaunchPageFromConfig() {
        Page page = new Page();
        assertEquals("file:///android_asset/www/index.html", page.launchUrl);
        assertEquals(page.launchUrl, shadowOf(page.view).getLastLoadedUrl());
        // The activity's content must hold the web view under id 100.
        assertEquals(page.view, page.activity.findViewById(100));
    }

    @Test
    public void loadingDialogFollowsOtherPages() {
        Page page = new Page();
        // Page's constructor already ran a load of the launch page, and that load shows no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        page.view.getWebViewClient().onPageStarted(page.view, "file:///android_asset/www/other.html", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        page.view.getWebChromeClient().onProgressChanged(page.view, 40);
        // Progress from the chrome client goes straight to this bar: 40 in, 40 shown.
        ProgressBar bar = dialog.findViewById(R.id.progressBar1);
        assertEquals(40, bar.getProgress());

        page.view.getWebViewClient().onPageFinished(page.view, "file:///android_asset/www/other.html");
        assertFalse(dialog.isShowing());
        // Finishing the page hides the dialog and fills the bar to 100.
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void clipboardSetsAndGetsText() throws Exception {
        Page page = new Page();
        String set = page.exec("JianTieBan", "sheZhi", "[{\"neiRong\":\"你好 clipboard\"}]");
        // The answer uses the lowercase key neirong, unlike the argument's neiRong.
        assertTrue(set, set.contains("\"neirong\":\"你好 clipboard\""));
        ClipboardManager clipboard = (ClipboardManager) page.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好 clipboard", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        String got = page.exec("JianTieBan", "huoQu", "[]");
        assertTrue(got, got.contains("\"neirong\":\"你好 clipboard\""));
    }

    @Test
    public void clipboardRejectsWrongArgumentsAndUnknownActions() throws Exception {
        Page page = new Page();
        // sheZhi needs an object holding the text, so an empty array is refused.
        assertTrue(page.exec("JianTieBan", "sheZhi", "[]").contains("参数错误"));
        assertTrue(page.exec("JianTieBan", "qingKong", "[]").contains("不存在的指令!"));
    }
}
