/*
 * Gives each Robolectric test a new ApiServer, points the ds.server property at it, and wipes
 * saved app properties and the shared TICManager lists before the test body runs. Subclasses log
 * in with loginMaster, open screens with start, drive the main looper with waitFor, idleFor, click
 * and answerDialog, and read results through nextStarted, toast and visible.
 */
package com.evvivo.ds;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evvivo.ds.base.MyApp;
import com.evvivo.ds.beans.UserInBean;
import com.evvivo.ds.biz.InfoBiz;
import com.evvivo.ds.biz.LoginBiz;
import com.tencent.ticsdk.core.TICManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the API replacement, started anew for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static so the static helpers and subclasses share it; freshState replaces it before every
     * test and stopApi stops it after.
     */
    protected static ApiServer api;

    @After
    public void stopApi() {
        api.stop();
    }

    @Before
    public void freshState() throws Exception {
        // The base address is read back from the running server rather than fixed, and the
        // property below follows it.
        api = ApiServer.start(0, ApiServer.SEED);
        System.setProperty("ds.server", api.base());
        // Clears saved data so that state such as a login from an earlier test does not carry over
        // into this one.
        MyApp.Companion.clearProp();
        TICManager.classrooms.clear();
        // TICManager is one shared instance, so its classrooms, listeners and recorded messages
        // are emptied here; tests index sentGroupMessages and sentCustomMessages from 0 and would
        // otherwise see earlier tests' traffic.
        TICManager tic = TICManager.getInstance();
        tic.quitClassroom(false, new TICManager.TICCallback<Object>() {
            public void onSuccess(Object data) {
            }

            public void onError(String module, int errCode, String errMsg) {
            }
        });
        tic.messageListeners.clear();
        tic.eventListeners.clear();
        tic.sentGroupMessages.clear();
        tic.sentCustomMessages.clear();
    }

    /** Logs the seeded master in through LoginBiz, saving what LoginActivity saves. */
    protected static void loginMaster() {
        // The call returns its result directly, so the user and token are saved before any screen
        // starts.
        UserInBean in = LoginBiz.INSTANCE.login("master", "123456");
        InfoBiz.INSTANCE.saveUser(in.getUser());
        InfoBiz.INSTANCE.setToken(in.getUserToken());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start and resume, so its views exist when it
        // is returned.
        return controller.setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    /** Runs the main looper, 10 ms at a step, until the condition holds; 15 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Looper time runs posted main-thread work, while the real sleep lets background work,
            // such as requests subscribed on the IO scheduler by bind, finish before the next
            // check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Runs whatever is already due, such as callbacks posted by the step that met the
        // condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity started, passing over permission requests. */
    protected static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            // Starts without a component, as permission requests have, are skipped; the loop stops
            // at the first named activity or at null.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest alert dialog; its message is returned. */
    protected static String answerDialog(int which) {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Read before the click, since the button click dismisses the dialog.
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
