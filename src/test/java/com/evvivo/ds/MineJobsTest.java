/*
 * Drives the account-side screens end to end under Robolectric, using the base class's helpers to
 * log in, start activities, click views and read the intent each screen launches next. Each test
 * checks what a screen shows and where its entries lead. It then repeats with the login cleared,
 * the server unreachable or an extra missing, to reach the other path.
 */
package com.evvivo.ds;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvivo.ds.app.LoginActivity;
import com.evvivo.ds.app.MainActivity;
import com.evvivo.ds.app.ReviewListActivity;
import com.evvivo.ds.app.SettingActivity;
import com.evvivo.ds.app.VideoPlayerActivity;
import com.evvivo.ds.app.WebViewActivity;
import com.evvivo.ds.biz.InfoBiz;
import com.evvivo.ds.views.WebGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine, live reviews, settings, the web page. */
public class MineJobsTest extends AppTestBase {

    @Test
    public void mineShowsUserAndOpensEntries() {
        loginMaster();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.wd);
        assertEquals("王老师", ((TextView) main.findViewById(R.id.tv_nickName)).getText().toString());
        // While logged in, the message entry opens the web page on the user message page with
        // SHOW_TITLE set to false, which is why the read uses true as its default.
        click(main, R.id.ll_my_xiaoxi);
        Intent web = nextStarted(main);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL").endsWith("user-my-mews.html"));
        assertFalse(web.getBooleanExtra("SHOW_TITLE", true));
        click(main, R.id.ll_my_zhibo);
        assertEquals(ReviewListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.ll_my_shezhi);
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The login is dropped without leaving the screen, so the same message entry must now
        // route to the login screen, proving the check happens at click time.
        InfoBiz.INSTANCE.logout();
        click(main, R.id.ll_my_xiaoxi);
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reviewsListAndPlayOnlyThoseWithVideo() {
        loginMaster();
        ReviewListActivity reviews = start(ReviewListActivity.class);
        RecyclerView list = reviews.findViewById(R.id.recyclerView);
        // The rows arrive from the test server in the background, so the wait for three reviews
        // comes before any layout.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A RecyclerView only creates view holders when laid out, so the list gets an exact 1080
        // by 4000 pixel box; without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("第一次直播课", ((TextView) first.findViewById(R.id.nameTxv)).getText().toString());
        assertEquals("56人学习", ((TextView) first.findViewById(R.id.playCountTxv)).getText().toString());
        TextView time = first.findViewById(R.id.timeTxv);
        int bottom = time.getBottom();
        // Adds each parent's top while walking up to the row, so bottom ends in row coordinates: a
        // text bottom of 40 inside a layout at top 100 gives 140, which must stay within the row
        // height minus its bottom padding, and the text must be at least one line tall.
        for (View parent = (View) time.getParent(); parent != first; parent = (View) parent.getParent()) bottom += parent.getTop();
        assertTrue(time.getHeight() >= time.getLineHeight() && bottom <= first.getHeight() - first.getPaddingBottom());
        first.performClick();
        Intent play = nextStarted(reviews);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("URL").endsWith("/files/r201.mp4"));
        // The third review has no video, so tapping it starts nothing.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNull(nextStarted(reviews));

        // Nothing listens on port 1 of loopback, so the fresh list load fails and the screen
        // reports it by toast.
        System.setProperty("ds.server", "http://127.0.0.1:1/api/");
        start(ReviewListActivity.class);
        waitFor(() -> "获取回看数据失败！".equals(toast()));
    }

    @Test
    public void settingsClearCacheAndLogout() {
        loginMaster();
        SettingActivity settings = start(SettingActivity.class);
        TextView cache = settings.findViewById(R.id.cache_total_txt);
        // The size is a number with a K, M or G byte unit, for example 1.5MB, and clearing sets it
        // to 0KB.
        assertTrue(cache.getText().toString().matches("[0-9.]+[KMG]B"));
        click(settings, R.id.ll_setting_cache);
        assertEquals("缓存清理成功", toast());
        assertEquals("0KB", cache.getText().toString());

        // Logout clears the login state and the saved token, closes settings and opens login; a
        // settings screen started afterwards hides the logout button.
        click(settings, R.id.logout_btn);
        assertFalse(InfoBiz.INSTANCE.isLogin());
        assertEquals("", InfoBiz.INSTANCE.getToken());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        SettingActivity loggedOut = start(SettingActivity.class);
        assertFalse(visible(loggedOut, R.id.logout_btn));
    }

    @Test
    public void webPageLoadsWithCookiesTitleAndClose() throws Exception {
        loginMaster();
        String url = "file:///android_asset/usernotice.html";
        WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("URL", url));
        WebGroup group = page.findViewById(R.id.mWebView);
        WebView inner = (WebView) group.getView();
        assertEquals(url, shadowOf(inner).getLastLoadedUrl());
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        // The page's own URL carries the user code and current token as cookies; the cookie string
        // doubles as the failure message.
        assertTrue(cookie, cookie.contains("USER_CODE=M001") && cookie.contains("USER_TOKEN=" + InfoBiz.INSTANCE.getToken()));
        shadowOf(inner).getWebChromeClient().onReceivedTitle(inner, "用户须知");
        assertEquals("用户须知", ((TextView) page.findViewById(R.id.titleTxv)).getText().toString());
        assertTrue(visible(page, R.id.titleLay));
        // With two history entries the back key steps the WebView back once instead of closing;
        // the page's call to webGoBack on the bridge named android, reached by reflection, closes
        // it.
        shadowOf(inner).pushEntryToHistory(url);
        shadowOf(inner).pushEntryToHistory("file:///android_asset/other.html");
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(inner).getGoBackInvocations());
        Object js = shadowOf(inner).getJavascriptInterface("android");
        js.getClass().getMethod("webGoBack").invoke(js);
        assertTrue(page.isFinishing());

        WebViewActivity noTitle = start(WebViewActivity.class, new Intent().putExtra("URL", url).putExtra("SHOW_TITLE", false));
        assertFalse(visible(noTitle, R.id.titleLay));
        click(noTitle, R.id.cancelBtn);
        assertTrue(noTitle.isFinishing());

        WebViewActivity empty = start(WebViewActivity.class, new Intent());
        assertTrue(empty.isFinishing());
        assertEquals("地址为空！", toast());
    }
}
