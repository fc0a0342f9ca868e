// Stand-in for Tencent's TIC live-classroom SDK (not served): keeps classrooms, listeners and sent
// messages in memory so the app's live screen can run; deliver* hands what a student's app would
// send to the registered listeners.
package com.tencent.ticsdk.core;

import android.content.Context;

import com.tencent.imsdk.TIMMessage;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.trtc.TRTCCloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TICManager {
    public interface TICCallback<T> {
        void onSuccess(T data);

        void onError(String module, int errCode, String errMsg);
    }

    public interface TICMessageListener {
        void onTICRecvTextMessage(String fromUserId, String text);

        void onTICRecvCustomMessage(String fromUserId, byte[] data);

        void onTICRecvGroupTextMessage(String fromUserId, String text);

        void onTICRecvGroupCustomMessage(String fromUserId, byte[] data);

        void onTICRecvMessage(TIMMessage message);
    }

    public interface TICEventListener {
        void onTICUserVideoAvailable(String userId, boolean available);

        void onTICUserSubStreamAvailable(String userId, boolean available);

        void onTICUserAudioAvailable(String userId, boolean available);

        void onTICMemberJoin(List<String> userList);

        void onTICMemberQuit(List<String> userList);

        void onTICVideoDisconnect(int errCode, String errMsg);

        void onTICClassroomDestroy();

        void onTICSendOfflineRecordInfo(int code, String desc);
    }

    /** Class id -> the user who created it. */
    public static final Map<Integer, String> classrooms = new HashMap<>();
    private static TICManager instance;

    public final List<TICMessageListener> messageListeners = new ArrayList<>();
    public final List<TICEventListener> eventListeners = new ArrayList<>();
    /** Sent group messages, and sent one-to-one messages as "userId|text". */
    public final List<String> sentGroupMessages = new ArrayList<>();
    public final List<String> sentCustomMessages = new ArrayList<>();
    public String userId;
    public int classId;
    private Context context;
    private TEduBoardController board;
    private TRTCCloud trtc;

    public static synchronized TICManager getInstance() {
        if (instance == null) instance = new TICManager();
        return instance;
    }

    /**
     * The appId is ignored and nothing is set up, while the TIC SDK uses it to initialise its IM
     * and TRTC services.
     */
    public void init(Context context, int appId) {
        this.context = context.getApplicationContext();
    }

    /** Refuses an empty signature. */
    public void login(String userId, String userSig, TICCallback callback) {
        if (userSig == null || userSig.isEmpty()) {
            callback.onError("TIC", 70001, "userSig is empty");
            return;
        }
        // Any non-empty signature is accepted and success is reported at once, while the TIC SDK
        // has the IM service check the signature.
        this.userId = userId;
        callback.onSuccess(null);
    }

    /** 10025: this user created it already; 10021: another user did. */
    public void createClassroom(int classId, TICCallback callback) {
        String owner = classrooms.get(classId);
        if (classId <= 0) {
            callback.onError("TIC", 10013, "invalid classId");
        } else if (owner != null) {
            callback.onError("TIC", owner.equals(userId) ? 10025 : 10021, "classroom exists");
        } else {
            classrooms.put(classId, userId);
            callback.onSuccess(null);
        }
    }

    /** Joining initialises the whiteboard through the option's board callback. */
    public void joinClassroom(TICClassroomOption option, TICCallback callback) {
        if (!classrooms.containsKey(option.classId)) {
            callback.onError("TIC", 10015, "classroom does not exist");
            return;
        }
        classId = option.classId;
        callback.onSuccess(null);
        if (option.boardCallback != null) option.boardCallback.onTEBInit();
    }

    /** Quitting ends the classroom's whiteboard; the next classroom gets a new one. */
    public void quitClassroom(boolean clearBoard, TICCallback callback) {
        // The clearBoard flag is ignored, while in the TIC SDK it decides whether the board's data
        // is cleared on quitting.
        classId = 0;
        board = null;
        callback.onSuccess(null);
    }

    public TEduBoardController getBoardController() {
        if (board == null) board = new TEduBoardController(context);
        return board;
    }

    public TRTCCloud getTRTCClound() {
        if (trtc == null) trtc = new TRTCCloud();
        return trtc;
    }

    public void addIMMessageListener(TICMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeIMMessageListener(TICMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addEventListener(TICEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(TICEventListener listener) {
        eventListeners.remove(listener);
    }

    public void sendGroupCustomMessage(String groupId, byte[] data, TICCallback callback) {
        // The groupId is ignored and nothing is sent over the network; success is reported at
        // once.
        sentGroupMessages.add(new String(data));
        if (callback != null) callback.onSuccess(new TIMMessage(data));
    }

    public void sendCustomMessage(String userId, byte[] data, TICCallback<TIMMessage> callback) {
        sentCustomMessages.add(userId + "|" + new String(data));
        if (callback != null) callback.onSuccess(new TIMMessage(data));
    }

    public void deliverGroupMessage(String fromUserId, String text) {
        for (TICMessageListener l : new ArrayList<>(messageListeners)) l.onTICRecvGroupCustomMessage(fromUserId, text.getBytes());
    }

    public void deliverCustomMessage(String fromUserId, String text) {
        for (TICMessageListener l : new ArrayList<>(messageListeners)) l.onTICRecvCustomMessage(fromUserId, text.getBytes());
    }

    public void deliverMemberJoin(List<String> users) {
        for (TICEventListener l : new ArrayList<>(eventListeners)) l.onTICMemberJoin(users);
    }

    public void deliverMemberQuit(List<String> users) {
        for (TICEventListener l : new ArrayList<>(eventListeners)) l.onTICMemberQuit(users);
    }

    public void deliverAudioAvailable(String userId, boolean available) {
        for (TICEventListener l : new ArrayList<>(eventListeners)) l.onTICUserAudioAvailable(userId, available);
    }
}
