/*
 * Covers the splash delay, logging in with good and bad passwords, the user-notice page and the
 * home tabs. Robolectric's main-looper clock lets delays such as the splash's two seconds pass
 * without real waiting, while waitFor covers the login request that runs in the background.
 */
package com.evvivo.ds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.evvivo.ds.app.LiveActivity;
import com.evvivo.ds.app.LoginActivity;
import com.evvivo.ds.app.MainActivity;
import com.evvivo.ds.app.WebViewActivity;
import com.evvivo.ds.app.WelcomeActivity;
import com.evvivo.ds.biz.InfoBiz;
import com.evvivo.ds.fragment.Home_TWFragment;
import com.evvivo.ds.fragment.Home_WDFragment;
import com.evvivo.ds.fragment.Home_ZLFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Splash, log in, home tabs. */
public class EntryJobsTest extends AppTestBase {

    @Test
    public void splashOpensLoginOrMainAfterTwoSeconds() {
        WelcomeActivity splash = start(WelcomeActivity.class);
        // At 1900 ms nothing has opened; 200 ms more crosses the two-second mark.
        idleFor(1900);
        assertNull(nextStarted(splash));
        idleFor(200);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The splash closes itself once it hands over.
        assertTrue(splash.isFinishing());

        loginMaster();
        // With a saved login the same delay leads to MainActivity instead.
        WelcomeActivity again = start(WelcomeActivity.class);
        idleFor(2100);
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());

        // Back during the splash leaves the app; nothing opens afterwards.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // After back the screen is destroyed, and 2100 ms later nothing opens, so the pending
        // switch must be cancelled rather than left to fire.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        idleFor(2100);
        assertNull(nextStarted(left.get()));
    }

    /** Types the name and password on a new login screen and presses 登录. */
    private static LoginActivity typeLogin(String name, String password) {
        // Each call opens a new LoginActivity, so no typed text carries over.
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login, R.id.button_login);
        return login;
    }

    @Test
    public void loginSavesUserAndTokenAndOpensMain() {
        // Spaces around the name still log in, so the name is trimmed before it is sent.
        LoginActivity login = typeLogin(" master ", "123456");
        waitFor(() -> login.isFinishing());
        assertEquals("登录成功！", toast());
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals("M001", InfoBiz.INSTANCE.getUserBizCode());
        assertEquals(32, InfoBiz.INSTANCE.getToken().length());
    }

    @Test
    public void wrongPasswordStaysWithToast() {
        LoginActivity login = typeLogin("master", "654321");
        // The failure toast is the only sign the request finished, so it is what the wait polls.
        waitFor(() -> "请求失败！".equals(toast()));
        assertFalse(login.isFinishing());
        // Nothing was saved, so the app still counts as logged out.
        assertFalse(InfoBiz.INSTANCE.isLogin());
        assertNull(nextStarted(login));
    }

    @Test
    public void userNoticeOpensLocalPageAndBackCloses() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.user_notice);
        Intent web = nextStarted(login);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The notice is a page bundled with the app, not fetched from the server.
        assertEquals("file:///android_asset/usernotice.html", web.getStringExtra("URL"));
        click(login, R.id.iv_back);
        // The back icon closes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeTabsShowFragmentsAndLiveAsks() {
        loginMaster();
        // The controller is kept so the screen can be destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Fragment tw = main.getSupportFragmentManager().findFragmentByTag("Home_TWFragment");
        assertTrue(tw instanceof Home_TWFragment && tw.isVisible());
        // Main asks for permissions as it starts; the answer grants the first and denies the rest,
        // so three asked give {0, -1, -1}, and that one denial is enough for the toast.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, 1, results.length, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals("权限已拒绝，请在设置中打开", toast());

        click(main, R.id.xx);
        Fragment zl = main.getSupportFragmentManager().findFragmentByTag("Home_ZLFragment");
        assertTrue(zl instanceof Home_ZLFragment && zl.isVisible());
        // Switching tabs hides the old fragment rather than removing it, so tw stays attached.
        assertTrue(tw.isHidden());

        click(main, R.id.wd);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Home_WDFragment") instanceof Home_WDFragment);
        assertTrue(zl.isHidden());

        click(main, R.id.zb);
        // The live tab confirms first, and the positive answer opens LiveActivity.
        assertEquals("是否立即开始直播？", answerDialog(AlertDialog.BUTTON_POSITIVE));
        assertEquals(LiveActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // A progress dialog still up when the screen goes is dismissed with it.
        ((Home_TWFragment) tw).showProgress();
        // The latest dialog is the progress dialog just shown.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        controller.pause().stop().destroy();
        // Destroying the activity dismisses a dialog its fragment left showing.
        assertFalse(progress.isShowing());
    }
}
