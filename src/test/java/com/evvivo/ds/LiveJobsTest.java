/*
 * Runs LiveActivity against the seeded API and the shared TICManager, whose public lists record
 * classrooms, listeners and sent group and custom messages, and whose deliver methods feed in
 * messages, member changes and audio state as if from students. startLive logs in, sets the screen
 * up and waits until it listens for messages and holds live record 301; tests then inject student
 * traffic and check the screen, the messages sent back and what the API recorded. Private
 * LiveActivity members are reached by reflection.
 */
package com.evvivo.ds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvivo.ds.app.LiveActivity;
import com.evvivo.ds.base.ExtKt;
import com.evvivo.ds.beans.UserBean;
import com.evvivo.ds.biz.InfoBiz;
import com.evvivo.ds.live.LiveIMBean;
import com.tencent.ticsdk.core.TICManager;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The live broadcast on the live-classroom stand-ins. */
public class LiveJobsTest extends AppTestBase {
    /**
     * The same instance AppTestBase resets before each test.
     */
    private final TICManager tic = TICManager.getInstance();
    /**
     * Set by startLive so a test can take the screen through pause, stop and destroy.
     */
    private ActivityController<LiveActivity> controller;

    /**
     * Reads a private LiveActivity field by name; a renamed field fails with NoSuchFieldException.
     */
    private static Object get(Object target, String name) throws Exception {
        Field field = LiveActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private LiveActivity startLive() throws Exception {
        loginMaster();
        controller = Robolectric.buildActivity(LiveActivity.class).setup();
        LiveActivity live = controller.get();
        // Until the activity is a listener, delivered messages would not reach it.
        waitFor(() -> tic.messageListeners.contains(live));
        waitFor(() -> {
            try {
                // The live record id comes from the server; BooleanSupplier cannot throw checked
                // exceptions, hence the wrapping.
                return "301".equals(get(live, "liveID"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return live;
    }

    /** What a student's app sends: a message of the type, from student_S1 unless said. */
    private static String msg(int type, String from, String text) {
        LiveIMBean bean = new LiveIMBean();
        bean.msgType = type;
        bean.fromID = from;
        // The name is 学生 plus the id's last character: student_S1 gives 学生1, which the dialogs
        // below show.
        bean.fromName = "学生" + from.substring(from.length() - 1);
        bean.msg = text;
        return ExtKt.toJson(bean);
    }

    /** The grey that the text's colour gives over white, from 0 (black) to 255 (white). */
    private static int greyOnWhite(Dialog dialog, int id) {
        int colour = ((TextView) dialog.findViewById(id)).getCurrentTextColor();
        int grey = (Color.red(colour) + Color.green(colour) + Color.blue(colour)) / 3;
        // Blends the averaged channel over white by alpha: opaque black gives 255 - 255 * 255 /
        // 255 = 0, black at alpha 128 gives 255 - 128 = 127; under 128 counts as dark.
        return 255 - Color.alpha(colour) * (255 - grey) / 255;
    }

    private static String text(LiveActivity live, int id) {
        return ((TextView) live.findViewById(id)).getText().toString();
    }

    @Test
    public void liveJoinsClassroomWithBoardCameraAndClock() throws Exception {
        LiveActivity live = startLive();
        // The classroom is created under the user's room number, 10086, for the teacher's id.
        assertEquals("teacher_M001", TICManager.classrooms.get(10086));
        assertEquals(10086, tic.classId);
        FrameLayout board = live.findViewById(R.id.board_view_container);
        assertEquals(tic.getBoardController().getBoardRenderView(), board.getChildAt(0));
        TRTCCloud trtc = tic.getTRTCClound();
        assertTrue(trtc.previewing && trtc.audioOn);
        assertEquals("teacher_M001", trtc.previewView.getUserId());

        // A msgType 21 group message goes out at start and again later: after the list is cleared,
        // 5 s of real time plus 1 s of looper time bring another.
        assertTrue(tic.sentGroupMessages.get(0).contains("\"msgType\":21"));
        tic.sentGroupMessages.clear();
        Thread.sleep(5000);
        idleFor(1000);
        // The clock counts real elapsed time, so after the 5 s sleep it reads 00:05 to 00:09
        // depending on how long setup took.
        assertTrue(text(live, R.id.broadcasting_time).matches("00:0[5-9]"));
        assertTrue(tic.sentGroupMessages.get(0).contains("\"msgType\":21"));
    }

    @Test
    public void liveRefusalsCloseAndAnExistingClassroomIsJoined() throws Exception {
        loginMaster();
        // A classroom already held by another teacher is joined, not refused: the screen stays
        // open.
        TICManager.classrooms.put(10086, "teacher_M009");
        LiveActivity taken = start(LiveActivity.class);
        waitFor(() -> tic.classId == 10086);
        assertFalse(taken.isFinishing());

        // Setting the saved room number to none makes classroom creation fail; the replace only
        // works while the user serializes with exactly that roomNo text.
        String noRoom = ExtKt.toJson(InfoBiz.INSTANCE.getUser()).replace("\"roomNo\":\"10086\"", "\"roomNo\":\"none\"");
        InfoBiz.INSTANCE.saveUser(ExtKt.fromJson(noRoom, UserBean.class));
        LiveActivity badRoom = start(LiveActivity.class);
        waitFor(() -> badRoom.isFinishing());
        assertEquals("创建课堂失败", toast());

        // With no server at that address a request the screen depends on fails and it closes with
        // a toast; freshState sets ds.server again for the next test.
        System.setProperty("ds.server", "http://127.0.0.1:1/api/");
        LiveActivity noSig = start(LiveActivity.class);
        click(noSig, R.id.host_switch_cam);
        waitFor(() -> noSig.isFinishing());
        assertEquals("直播验证失败", toast());
    }

    @Test
    public void liveChatShowsAndPostsMessages() throws Exception {
        LiveActivity live = startLive();
        live.findViewById(R.id.host_message_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // The send button must read dark on the dialog's white.
        assertTrue(greyOnWhite(input, R.id.confrim_btn) < 128);
        ((EditText) input.findViewById(R.id.input_message)).setText("大家好");
        input.findViewById(R.id.confrim_btn).performClick();
        RecyclerView chat = live.findViewById(R.id.im_msg_listview);
        // The sender's own message shows at once, while the post to the API is still on its way.
        assertEquals(1, chat.getAdapter().getItemCount());
        waitFor(() -> api.sentMessages.size() == 1);
        // The API records the text with the user's code and the live record id.
        assertEquals("大家好", api.sentMessages.get(0).path("messageContent").asText());
        assertEquals("M001", api.sentMessages.get(0).path("userId").asText());
        assertEquals("301", api.sentMessages.get(0).path("liveRecordId").asText());

        tic.deliverGroupMessage("student_S1", msg(1, "student_S1", "老师好"));
        assertEquals(2, chat.getAdapter().getItemCount());
        // The new message is item 0, so the newest is listed first.
        assertEquals("老师好", ((com.evvivo.ds.live.LiveMsgAdapt) chat.getAdapter()).getItem(0).msg);
    }

    @Test
    public void liveAudienceCountsAndLinksAStudent() throws Exception {
        LiveActivity live = startLive();
        tic.sentGroupMessages.clear();
        tic.deliverGroupMessage("student_S1", msg(0, "student_S1", null));
        tic.deliverGroupMessage("student_S1", msg(0, "student_S1", null));
        // Two type-0 messages from one sender count once: 1人, not 2人.
        assertEquals("1人", text(live, R.id.member_counts));
        // The second broadcast after the clear carries the new count.
        assertTrue(tic.sentGroupMessages.get(1).contains("\"user_count\":1"));
        tic.deliverMemberJoin(Collections.singletonList("student_S1"));
        // The join is reported to the API, which counts one member for record 301.
        waitFor(() -> api.roomMembers.getOrDefault("301", 0) == 1);

        live.findViewById(R.id.headListLay).performClick();
        Dialog students = ShadowDialog.getLatestDialog();
        RecyclerView list = students.findViewById(R.id.recycleView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1080);
        // Both the dialog's back button and the invite button must read dark on white.
        assertTrue(greyOnWhite(students, R.id.btn_back) < 128 && greyOnWhite(students, R.id.lmBtn) < 128);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lmBtn).performClick();
        assertEquals("是否邀请学生1连麦？", answerDialog(AlertDialog.BUTTON_POSITIVE));
        // Custom messages are recorded as the receiver's id, a bar, then the JSON; an invite is
        // type 2.
        assertTrue(tic.sentCustomMessages.get(0).startsWith("student_S1|") && tic.sentCustomMessages.get(0).contains("\"msgType\":2"));
        assertEquals("连麦邀请发送成功", toast());

        tic.deliverCustomMessage("student_S1", msg(5, "student_S1", null));
        // A type-5 request opens a dialog naming the student; accepting sends type 6.
        assertEquals("来自学生1的连麦申请！", answerDialog(AlertDialog.BUTTON_POSITIVE));
        assertTrue(tic.sentCustomMessages.get(1).contains("\"msgType\":6"));
        tic.deliverGroupMessage("student_S1", msg(9, "student_S1", null));
        // A type-9 group message from the student shows the linked-student bar with its name.
        assertTrue(visible(live, R.id.lmLay));
        assertEquals("学生1", text(live, R.id.lmNameTxv));
        live.findViewById(R.id.lmLay).performClick();
        assertEquals("确认退出连麦？", answerDialog(AlertDialog.BUTTON_POSITIVE));
        // Ending the link from the bar sends type 8; the student's type-10 message then hides the
        // bar.
        assertTrue(tic.sentCustomMessages.get(2).contains("\"msgType\":8"));
        tic.deliverGroupMessage("student_S1", msg(10, "student_S1", null));
        assertFalse(visible(live, R.id.lmLay));

        tic.deliverMemberQuit(Collections.singletonList("student_S1"));
        assertEquals("0人", text(live, R.id.member_counts));
    }

    @Test
    public void linkMicRefusesWhileBusyAndEndsOnlyForTheLinkedStudent() throws Exception {
        LiveActivity live = startLive();
        tic.deliverCustomMessage("student_S1", msg(5, "student_S1", null));
        tic.deliverCustomMessage("student_S2", msg(5, "student_S2", null));
        // While S1's request dialog is open, S2's request is refused at once with type 7, which is
        // why it is recorded first.
        assertTrue(tic.sentCustomMessages.get(0).startsWith("student_S2|") && tic.sentCustomMessages.get(0).contains("\"msgType\":7"));
        answerDialog(AlertDialog.BUTTON_NEGATIVE);
        // Declining S1's dialog then refuses S1, also with type 7.
        assertTrue(tic.sentCustomMessages.get(1).startsWith("student_S1|") && tic.sentCustomMessages.get(1).contains("\"msgType\":7"));

        tic.deliverGroupMessage("student_S1", msg(9, "student_S1", null));
        tic.deliverCustomMessage("student_S3", msg(5, "student_S3", null));
        // Once S1 is linked, S3's request is refused at once.
        assertTrue(tic.sentCustomMessages.get(2).startsWith("student_S3|") && tic.sentCustomMessages.get(2).contains("\"msgType\":7"));
        tic.deliverGroupMessage("student_S2", msg(10, "student_S2", null));
        // A type-10 message from S2, who is not linked, leaves S1's link in place.
        assertTrue(visible(live, R.id.lmLay));
        tic.deliverAudioAvailable("student_S1", false);
        // S1's audio going away ends the link.
        assertFalse(visible(live, R.id.lmLay));
    }

    @Test
    public void wallClockShowsMinutesThenHours() throws Exception {
        LiveActivity live = startLive();
        Field start = LiveActivity.class.getDeclaredField("startLiveTime");
        start.setAccessible(true);
        Method update = LiveActivity.class.getDeclaredMethod("updateWallTime");
        update.setAccessible(true);
        // startLiveTime is set in the past against the wall clock and the private updateWallTime
        // is run directly, so no waiting is needed.
        start.set(live, System.currentTimeMillis() - 125_000);
        update.invoke(live);
        // 125000 ms is 2 min 5 s, shown as minutes and seconds.
        assertEquals("02:05", text(live, R.id.broadcasting_time));
        start.set(live, System.currentTimeMillis() - 3_725_000);
        update.invoke(live);
        // 3725000 ms is 1 h 2 min 5 s; from an hour up the hours come first.
        assertEquals("01:02:05", text(live, R.id.broadcasting_time));
    }

    @Test
    public void liveControlsCameraBoardAndExit() throws Exception {
        LiveActivity live = startLive();
        TRTCCloud trtc = tic.getTRTCClound();
        boolean front = trtc.frontCamera;
        click(live, R.id.host_switch_cam);
        assertEquals(!front, trtc.frontCamera);
        // Turning the camera off stops the preview and shows the placeholder background; a second
        // tap reverses both.
        click(live, R.id.host_camera_enable_btn);
        assertFalse(trtc.previewing);
        assertTrue(visible(live, R.id.default_live_bg));
        click(live, R.id.host_camera_enable_btn);
        assertTrue(trtc.previewing);
        assertFalse(visible(live, R.id.default_live_bg));

        click(live, R.id.border_enable_btn);
        assertTrue(visible(live, R.id.board_view_container));
        click(live, R.id.border_enable_btn);
        assertFalse(visible(live, R.id.board_view_container));

        live.onBackPressed();
        assertEquals("确定结束直播？", answerDialog(AlertDialog.BUTTON_POSITIVE));
        assertTrue(live.isFinishing());
        // Confirming the exit finishes the screen and leaves the classroom, resetting classId to
        // 0.
        assertEquals(0, tic.classId);
        controller.pause().stop().destroy();
        // Destroying the screen takes the board's render view out of its container.
        assertEquals(0, ((FrameLayout) live.findViewById(R.id.board_view_container)).getChildCount());
        LiveActivity again = startLive();
        FrameLayout board = again.findViewById(R.id.board_view_container);
        // The new screen can add the same render view only because it was detached above; an
        // Android view may have just one parent.
        assertEquals(tic.getBoardController().getBoardRenderView(), board.getChildAt(0));
    }
}
