/*
 * Runs a teacher's live class. onCreate reads the user's ID and room number, asks for permissions
 * and calls createRoom, which fetches a signature on a worker thread, logs in to TIC and creates
 * or reuses the classroom before startLive starts local TRTC video and audio and joins with a
 * whiteboard. Once the join succeeds, mHandler ticks each second to refresh the elapsed time and,
 * at least five seconds apart, to broadcast the audience count. Incoming IM payloads are JSON
 * LiveIMBean objects routed by msgType to keep the audience list, the chat list and the link-mic
 * panel, whose view tag holds the student in question.
 */
package com.evvivo.ds.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvivo.ds.R;
import com.evvivo.ds.base.BaseActivity;
import com.evvivo.ds.base.MyApp;
import com.evvivo.ds.biz.InfoBiz;
import com.evvivo.ds.live.Convert;
import com.evvivo.ds.live.LiveBiz;
import com.evvivo.ds.live.LiveIMBean;
import com.evvivo.ds.live.LiveMsgAdapt;
import com.evvivo.ds.live.LiveReviewBean;
import com.evvivo.ds.live.StudentListDialog;
import com.evvivo.ds.utils.BitmapHelp;
import com.evvivo.ds.views.InputMsgDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.imsdk.TIMMessage;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.teduboard.TEduBoardController;
import com.tencent.ticsdk.core.TICClassroomOption;
import com.tencent.ticsdk.core.TICManager;
import com.tencent.ticsdk.trtcdemo.activities.TICVideoRootView;
import com.tencent.trtc.TRTCCloud;

import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class LiveActivity extends BaseActivity implements View.OnClickListener, TICManager.TICMessageListener, TICManager.TICEventListener {
    /**
     * Filled only by msgType 0 group messages, inserted at the front and skipped when contains()
     * already finds an equal bean, and pruned in onTICMemberQuit. Every read and write is
     * synchronized on this list. It is also handed as the same object to StudentListDialog and
     * serialized into each count broadcast.
     */
    private final ArrayList<LiveIMBean> audiences = new ArrayList<>();//所有进入房间的人员
    /**
     * Created in joinClass and passed to the classroom option. It reaches this activity only
     * through a weak reference.
     */
    MyBoardCallback mBoardCallback;
    private FrameLayout mBoardContainer; // 白板View的容器
    private ViewGroup lmLay;
    private ImageView lmImg;
    private TextView lmNameTxv;
    private RecyclerView studentHeads;
    private TextView countdown;

    private ImageView default_live_bg;//默认显示界面

    private ImageView mHostMessageInput; //聊天 菜单
    private ImageView mHostSwitchCam; //切换摄像头
    private ImageView mHostCameraEnableBtn;
    private ImageView mBorderEnableBtn;
    private TextView mBtnBack;
    private TextView mBroadcastingTime; //直播时间
    private TextView mMemberCounts; //观看人数
    private ImageView mHeadIcon;
    private RecyclerView mImMsgListview; //聊天消息

    private TICVideoRootView mTrtcRootView;
    TEduBoardController mBoard;
    protected TICManager mTicManager;
    private boolean isMicOn = true;
    /**
     * Starts true because initTrtc opens the local preview; toggleCamera flips it and derives
     * preview, background and button icon from it.
     */
    private boolean isCameraOn = true;
    /**
     * Parsed from the user's room number in onCreate; if parsing throws, it keeps its default of 0
     * and the flow continues with that value.
     */
    protected int mRoomId;
    /**
     * The most recent link-mic request dialog. While it is showing, further requests are answered
     * at once with type 7.
     */
    private AlertDialog studentLMDialog;
    /**
     * Set when the classroom join succeeds; updateWallTime measures elapsed time from it.
     */
    private long startLiveTime = 0;
    protected String mUserID;
    /**
     * Written on the worker thread in createRoom. toggleCamera treats null as "not logged in yet"
     * and does nothing.
     */
    protected String mUserSig;
    TRTCCloud mTrtcCloud;//trtc 音视频通话

    /**
     * Newest chat message at index 0, shared by reference with liveIMAdapter so
     * notifyDataSetChanged picks up inserts.
     */
    private ArrayList<LiveIMBean> msgList = new ArrayList<>();
    private LiveMsgAdapt liveIMAdapter = new LiveMsgAdapt(msgList);
    private String mName = InfoBiz.INSTANCE.getUser().getRealName();
    private String mPic = InfoBiz.INSTANCE.getUser().getUserPicUrl();
    /**
     * Starts at 0, so on the first tick the difference is far above 5 seconds and the count is
     * sent at once.
     */
    private long lastSendTime = 0;

    /**
     * Stays null until the worker thread started after joining finds the first live item with
     * status 1; LiveBiz calls before that receive null.
     */
    protected String liveID;//直播ID

    protected String circleID;//圈子编号

    /**
     * A once-per-second loop: joinClass posts message 0, and each handled message posts the next
     * one 1000 ms later. If isShowing() returns false, nothing is re-posted and the loop ends;
     * onDestroy also clears pending messages.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (!isShowing()) {
                return false;
            }
            // 每 5 秒同步一次房间人数
            if (Math.abs(System.currentTimeMillis() - lastSendTime) / 1000 >= 5) {
                sendCount();
                lastSendTime = System.currentTimeMillis();
            }
            updateWallTime();
            mHandler.sendEmptyMessageDelayed(0, 1000);
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before the content view is set, so the screen stays on
        // for the whole broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_mooc);
        circleID = InfoBiz.INSTANCE.getUser().getCircleCode();
        mTicManager = ((MyApp) this.getApplicationContext()).getTICManager();
        // This ID is used for login, for the local video views and to recognize the teacher's own
        // messages.
        this.mUserID = "teacher_" + InfoBiz.INSTANCE.getUser().getBizCode();
        try {
            this.mRoomId = Integer.parseInt(InfoBiz.INSTANCE.getUser().getRoomNo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("circleID=" + circleID + " mUserID=" + mUserID + " mRoomId=" + mRoomId);
        // The views must be bound before createRoom, because its callbacks and the ticker write to
        // them. The permission request runs asynchronously alongside the login.
        initView();
        checkPermission();
        createRoom();
    }

    /**
     * Binds views, click listeners and the chat list. startLive calls it again, which re-binds the
     * same views and installs the listeners and the item-click handler a second time.
     */
    private void initView() {
        this.mBoardContainer = findViewById(R.id.board_view_container);
        this.lmLay = findViewById(R.id.lmLay);
        this.countdown = findViewById(R.id.live_daojishi);
        this.lmImg = findViewById(R.id.lmImg);
        this.lmNameTxv = findViewById(R.id.lmNameTxv);
        this.mTrtcRootView = findViewById(R.id.trtc_root_view);
        this.mImMsgListview = findViewById(R.id.im_msg_listview);

        this.mHeadIcon = findViewById(R.id.head_icon);
        mBroadcastingTime = findViewById(R.id.broadcasting_time);
        mMemberCounts = findViewById(R.id.member_counts);
        mHostMessageInput = findViewById(R.id.host_message_input);
        mHostSwitchCam = findViewById(R.id.host_switch_cam);
        mHostCameraEnableBtn = findViewById(R.id.host_camera_enable_btn);
        mBorderEnableBtn = findViewById(R.id.border_enable_btn);
        mBtnBack = findViewById(com.evvivo.ds.hebei.R.id.btn_back);
        default_live_bg = findViewById(R.id.default_live_bg);
        studentHeads = findViewById(R.id.live_students_heads);

        mHostMessageInput.setOnClickListener(this);
        mHostSwitchCam.setOnClickListener(this);
        mHostCameraEnableBtn.setOnClickListener(this);
        mBorderEnableBtn.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        lmLay.setOnClickListener(this);

        BitmapHelp.displayImage(InfoBiz.INSTANCE.getUser().getUserPicUrl(), this.mHeadIcon, R.drawable.default_head_img, true);
        this.mImMsgListview.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        this.mImMsgListview.setAdapter(liveIMAdapter);
        // Tapping a chat message from anyone other than the teacher offers to invite that sender
        // to link mic.
        liveIMAdapter.setItemClick(new Function2<Integer, LiveIMBean, Unit>() {
            @Override
            public Unit invoke(Integer integer, LiveIMBean liveIMBean) {
                if (mUserID.equals(liveIMBean.fromID))
                    return null;//给自己发信息
                showConnectMicDialog(liveIMBean);
                return null;
            }
        });

        // The dialog receives the live audiences list itself, not a copy made here.
        findViewById(R.id.headListLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StudentListDialog(LiveActivity.this, audiences).show();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In landscape the rotation is computed and logged, but the returned value is not used.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("屏幕方向", "横屏");
            getDisplayRotation(this);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("屏幕方向", "竖屏");
        }
    }

    /**
     * Maps the display's Surface rotation constant to degrees; for example, ROTATION_90 gives 90.
     * A null activity or an unknown constant gives 0.
     */
    public int getDisplayRotation(Activity activity) {
        if (activity == null) {
            return 0;
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Log.e("屏幕角度：", rotation + "");
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The signature is fetched off the main thread, and login is then started on the UI thread. On
     * login success the classroom is created; on success, or on error 10021 or 10025, which the
     * logs label as the classroom already existing, startLive runs. Any other creation error, or a
     * login error, shows a toast and finishes the activity.
     */
    public void createRoom() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUserSig = LiveBiz.INSTANCE.getTencentTlsSig(mUserID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //登录TIC服务器
                        mTicManager.login(mUserID, mUserSig, new TICManager.TICCallback() {
                            @Override
                            public void onSuccess(Object data) {//老师创建课堂
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("开始创建房间:" + mRoomId);
                                        // Creation is posted to the UI thread again because the
                                        // login callback's thread is not assumed here.
                                        mTicManager.createClassroom(mRoomId, new TICManager.TICCallback() {
                                            @Override
                                            public void onSuccess(Object data) {//加入房间
                                                System.out.println("创建课堂 成功, 房间号：" + mRoomId);
                                                startLive();
                                            }

                                            @Override
                                            public void onError(final String module, final int errCode, final String errMsg) {
                                                if (errCode == 10021) {
                                                    System.out.println("该课堂已被他人创建 " );
                                                    startLive();
                                                }else if (errCode == 10025) {
                                                    System.out.println("该课堂已创建 ");
                                                    startLive();
                                                } else {
                                                    showToast("创建课堂失败");
                                                    Log.v("live", "创建课堂失败, 房间号：" + mRoomId + " err:" + errCode + " msg:" + errMsg);
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                });
                                // This log is written right after creation is posted, before
                                // creation completes.
                                Log.v("live", mUserID + ":登录成功");
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                showToast("直播验证失败");
                                Log.v("live", mUserID + ":登录失败, err:" + errCode + "  msg: " + errMsg);
                                finish();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Posted to the UI thread because it is reached from SDK callbacks. The TRTC setup comes
     * before joinClass, and the IM and event listeners are registered last, so messages arrive
     * only after the views and the local stream exist.
     */
    private void startLive() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress("开始推送直播...");
                mBoard = mTicManager.getBoardController();
                initTrtc();
                joinClass();
                initView();
                mTicManager.addIMMessageListener(LiveActivity.this);
                mTicManager.addEventListener(LiveActivity.this);
            }
        });
    }

    /**
     * The first video view is tagged with the teacher's ID before startLocalVideo runs, because
     * startLocalVideo finds its view by that user ID.
     */
    private void initTrtc() {
        this.mTrtcCloud = mTicManager.getTRTCClound();
        this.mTrtcRootView = findViewById(R.id.trtc_root_view);
        // 设置当前视图的用户
        this.mTrtcRootView.setUserId(mUserID);
        // 设置第一个视频视图用户
        mTrtcRootView.getCloudVideoViewByIndex(0).setUserId(mUserID);

        startLocalVideo(true);
        // 开启音频采集
        enableAudioCapture(true);
    }

    /**
     * With bEnable true, the preview is rendered into the view found by the teacher's ID, and the
     * view is made visible first; with false, only the preview is stopped.
     */
    private void startLocalVideo(boolean bEnable) {
        // 获取当前视图的用户，需要与 setUserId 设置的一致
        String userId = mUserID;
        // 获取用户的视频视图
        TXCloudVideoView videoView = mTrtcRootView.getCloudVideoViewByUseId(userId);
        videoView.setUserId(userId);
        videoView.setVisibility(View.VISIBLE);

        if (bEnable) {
            // 开启本地预览
            mTrtcCloud.startLocalPreview(false, videoView);
            // 设置视图的显示模式
            mTrtcCloud.setRemoteViewFillMode(userId, 1);
        } else {
            // 关闭本地预览
            mTrtcCloud.stopLocalPreview();
        }
    }

    /**
     * Starts or stops microphone capture through TRTC depending on isEnable.
     */
    private void enableAudioCapture(boolean isEnable) {
        if (isEnable) {
            // 开启音频采集
            mTrtcCloud.startLocalAudio();
        } else {
            // 关闭音频采集
            mTrtcCloud.stopLocalAudio();
        }
    }

    /**
     * Builds whiteboard settings (green brush as RGBA 0,255,0,255, smoothing 0) and joins the
     * classroom with mRoomId. On success it records the start time, hides the progress dialog,
     * starts the ticker and looks up liveID on a worker thread. Any join error shows a toast and
     * finishes; the logs label 10015 as the classroom not existing.
     */
    private void joinClass() {
        mBoardCallback = new MyBoardCallback(this);

        // 在创建白板前可以通过 TEduBoardInitParam 设置白板的初始化参数
        TEduBoardController.TEduBoardInitParam initParam = new TEduBoardController.TEduBoardInitParam();
        //　初始化白板笔颜色为绿色
        initParam.brushColor = new TEduBoardController.TEduBoardColor(0, 255, 0, 255);

        // 初始化白板平滑程度为 0
        initParam.smoothLevel = 0;

        // 进入课堂
        TICClassroomOption option = new TICClassroomOption();
        option.classId = mRoomId;
        option.boardCallback = mBoardCallback;
        option.boardInitPara = initParam;
        mTicManager.joinClassroom(option, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                startLiveTime = System.currentTimeMillis();
                showToast("进入课堂成功 ");
                Log.v("live", "进入课堂成功:" + mRoomId);
                dismissProgress();
                mHandler.sendEmptyMessage(0);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Takes the ID of the first item whose live status is 1. If the
                            // request throws, the exception is swallowed and liveID stays as it
                            // was.
                            for (LiveReviewBean liveBean : LiveBiz.INSTANCE.getLivePageBean(circleID).getData()) {
                                if (liveBean.getLiveStatus() == 1) {
                                    liveID = "" + liveBean.getId();
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }

            @Override
            public void onError(String module, int errId, String errMsg) {
                if (errId == 10015) {
                    showToast("课堂不存在");
                    Log.v("live", "课堂不存在:" + mRoomId + " err:" + errId + " msg:" + errMsg);
                } else {
                    showToast("进入课堂失败");
                    Log.v("live", "进入课堂失败:" + mRoomId + " err:" + errId + " msg:" + errMsg);
                }
                LiveActivity.this.finish();
                dismissProgress();
            }
        });
    }

    /**
     * Typed text becomes a msgType 1 bean carrying the current audience size and the teacher's
     * name and picture. It is sent as JSON bytes in the platform default charset, and it appears
     * in the local list only after the send succeeds, through showImList.
     */
    private void inputMsgDialog() {
        new InputMsgDialog(this, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String txt) {
                LiveIMBean liveIMBean = new LiveIMBean();
                liveIMBean.fromID = mUserID;

                liveIMBean.msgType = 1;
                liveIMBean.user_count = audiences.size();
                liveIMBean.msg = txt;
                liveIMBean.fromName = mName;
                liveIMBean.headImg = mPic;
                String immsg = Convert.toJson(liveIMBean);
                mTicManager.sendGroupCustomMessage("", immsg.getBytes(), new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        showImList(immsg);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // On failure the toast shows the raw JSON that was being sent.
                        showToast("发送失败：" + immsg);
                    }
                });
                return null;
            }
        }).show();
    }

    /**
     * One listener serves every control. The whiteboard toggle uses isShown, which is true only
     * when the container and all its ancestors are visible.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.host_switch_cam:
                this.switchCamera();//切换摄像头
                break;
            case R.id.host_camera_enable_btn://摄像头开启/关闭
                toggleCamera();
                break;
            case R.id.border_enable_btn://白板 显示/隐藏
                if (mBoardContainer.isShown()) {
                    mBoardContainer.setVisibility(View.GONE);
                } else {
                    mBoardContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.host_message_input:
                inputMsgDialog();
                break;
            case com.evvivo.ds.hebei.R.id.btn_back:
                showExitDialog();
                break;
            // The panel's tag holds the linked student. Confirming only sends type 8 to that
            // student; the panel is hidden later, when a matching type 10 group message or that
            // student's quit arrives.
            case R.id.lmLay:
                final LiveIMBean bean = (LiveIMBean) lmLay.getTag();
                if (bean != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("退出连麦");
                    builder.setMessage("确认退出连麦？");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendMsgToStudent(bean.fromID, 8, null, null);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    public void switchCamera() {
        // Until the live has started, there is no TRTC instance to switch.
        if (this.mTrtcCloud == null) {
            return;
        }
        this.mTrtcCloud.switchCamera();//切换摄像头
        Log.v("aaa", "切换之后摄像头ID");
    }

    /**
     * Returns before touching any state until the signature exists. After the flag flips it also
     * returns if no view is bound to the teacher's ID; otherwise it starts or stops the preview
     * and shows the default background whenever the camera is off.
     */
    public void toggleCamera() {
        if (this.mUserSig == null) {
            return;
        }
        isCameraOn = !isCameraOn; //开关摄像头标识

        // 获取当前视图的用户，需要与 setUserId 设置的一致
        String userId = mUserID;
        // 获取用户的视频视图
        TXCloudVideoView myView = mTrtcRootView.getCloudVideoViewByUseId(userId);
        if (myView == null) {
            return;
        }
        myView.setUserId(userId);
        myView.setVisibility(View.VISIBLE);

        if (isCameraOn) {
            this.mTrtcCloud.startLocalPreview(true, myView);//开启
        } else {
            this.mTrtcCloud.stopLocalPreview();//关闭
        }

        if (!isCameraOn) {
            this.default_live_bg.setVisibility(View.VISIBLE);
            this.mHostCameraEnableBtn.setBackgroundResource(R.drawable.camera_close);
        } else {
            this.default_live_bg.setVisibility(View.GONE);
            this.mHostCameraEnableBtn.setBackgroundResource(R.drawable.camera_on);
        }
    }

    /**
     * Flips the flag and picks audio route 0 when it is on and 1 when it is off.
     */
    private void toggleMic() {
        isMicOn = !isMicOn;
        this.mTrtcCloud.setAudioRoute(isMicOn ? 0 : 1);
    }

    /**
     * 显示聊天消息
     */
    private void showImList(String data) {
        LiveIMBean liveIMBean = LiveIMBean.fromJson(data);
        if (liveIMBean == null) {
            return;
        }
        if (liveIMBean.msgType == 1) {//消息
            // Inserting at 0 and scrolling to 0 keeps the newest message at the top.
            msgList.add(0, liveIMBean);
            liveIMAdapter.notifyDataSetChanged();
            mImMsgListview.smoothScrollToPosition(0);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                LiveBiz.INSTANCE.sendMsg(liveID, mRoomId, liveIMBean);
            }
        }).start();
    }

    @Override
    public void onTICRecvTextMessage(String fromUserId, String content) {
        try {
            final LiveIMBean bean = LiveIMBean.fromJson(content);
            if (bean == null) {
                return;
            }
            switch (bean.msgType) {
                case 5://连麦申请
                    // Locks on the activity so the busy checks and the dialog assignment happen
                    // together.
                    synchronized (LiveActivity.this) {
                        if (this.studentLMDialog != null && this.studentLMDialog.isShowing()) {
                            sendMsgToStudent(fromUserId, 7, null, null);
                            return;
                        }
                        // isShown is checked together with the tag because hiddenStudentLive does
                        // not clear the tag. A stale tag behind a hidden panel therefore does not
                        // count as busy.
                        if (this.lmLay.isShown() && this.lmLay.getTag() != null) {
                            sendMsgToStudent(fromUserId, 7, null, null);
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("连麦申请");
                        builder.setMessage("来自" + bean.fromName + "的连麦申请！");
                        // Agreeing replies 6 and refusing replies 7, both sent one-to-one to the
                        // requester.
                        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendMsgToStudent(fromUserId, 6, null, null);

                            }
                        });
                        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendMsgToStudent(fromUserId, 7, null, null);
                            }
                        });
                        this.studentLMDialog = builder.create();
                        this.studentLMDialog.show();
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTICRecvCustomMessage(String userId, byte[] data) {
        // The bytes are decoded with the platform default charset and routed through the text
        // handler, so both paths share one parser.
        System.out.println("onTICRecvCustomMessage " + userId + "  " + new String(data));
        onTICRecvTextMessage(userId, new String(data));
    }

    @Override
    public void onTICRecvGroupTextMessage(String fromUserId, String content) {
        try {
            final LiveIMBean bean = LiveIMBean.fromJson(content);
            if (bean == null) {
                return;
            }
            switch (bean.msgType) {
                case 0://进入房间
                    Log.v("join", fromUserId + "进入房间");
                    synchronized (this.audiences) {
                        // contains() relies on LiveIMBean equality, so a sender who re-enters is
                        // not listed twice only if the beans compare equal.
                        if (!this.audiences.contains(bean)) {
                            this.audiences.add(0, bean);
                        }
                    }
                    sendCount();
                    break;
                case 1://聊天消息
                    showImList(content);
                    break;
                case 9://连麦开始
                    this.showToast(bean.fromName + " 加入连麦");
                    this.showStudentLive(bean);
                    break;
                case 10://连麦结束
                    LiveIMBean linked = (LiveIMBean) this.lmLay.getTag();
                    // With no tag, any type 10 message hides the panel; with a tag, only a message
                    // from the linked student does.
                    if (linked == null || linked.fromID.equals(bean.fromID)) {
                        hiddenStudentLive();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTICRecvGroupCustomMessage(String senderId, byte[] data) {
        // The custom-byte variant decodes with the default charset and reuses the text path.
        onTICRecvGroupTextMessage(senderId, new String(data));
    }

    @Override
    public void onTICUserAudioAvailable(String userId, boolean isVideoAvailable) {
        Log.d("onTICUserAudioAvailable", userId + "  " + isVideoAvailable);
        if (!isVideoAvailable) {//关闭,清空之前显示的画面
            hiddenStudentLive();
        }
    }

    @Override
    public void onTICMemberJoin(final List<String> list) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String user : list) {
                    Log.d("用户加入直播间", user);
                    LiveBiz.INSTANCE.updateRoomMembers(liveID);
                }
            }
        }).start();
    }

    @Override
    public void onTICMemberQuit(final List<String> list) {
        // Matches are collected first and removed afterwards, because removing while iterating the
        // same ArrayList would throw ConcurrentModificationException.
        synchronized (LiveActivity.this.audiences) {
            ArrayList<LiveIMBean> leaving = new ArrayList<>();
            for (LiveIMBean audience : LiveActivity.this.audiences) {
                if (list.contains(audience.fromID)) {
                    leaving.add(audience);
                }
            }
            LiveActivity.this.audiences.removeAll(leaving);
        }
        try {
            // If the linked student is among the users who left, the panel is hidden. The tag
            // stays set.
            LiveIMBean linked = (LiveIMBean) LiveActivity.this.lmLay.getTag();
            if (linked != null && list.contains(linked.fromID)) {
                hiddenStudentLive();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.v("join", list.toArray() + "退出房间");
        // The count is rebroadcast after the removals, so viewers see the reduced number.
        LiveActivity.this.sendCount();
    }

    /**
     * Formats the time since startLiveTime. For example, 3725 s gives hours 1, minutes 62 % 60 = 2
     * and seconds 5, so "01:02:05"; 125 s gives hours "00", so only "02:05" is shown.
     */
    private void updateWallTime() {
        long time = System.currentTimeMillis();
        time = Math.abs(time - startLiveTime);
        time /= 1000;
        long seconds = time % 60;
        long minutes = (time / 60) % 60;
        long hours = time / 3600;
        String liveTime = "", strSec, strMin;
        if (hours < 10) {
            liveTime = "0" + hours;
        } else {
            liveTime = hours + "";
        }
        if (minutes < 10) {
            strMin = "0" + minutes;
        } else {
            strMin = minutes + "";
        }
        if (seconds < 10) {
            strSec = "0" + seconds;
        } else {
            strSec = seconds + "";
        }
        if (liveTime.equals("00")) {
            liveTime = strMin + ":" + strSec;
        } else {
            liveTime += ":" + strMin + ":" + strSec;
        }
        // The label may not be bound yet, so it is checked before writing.
        if (this.mBroadcastingTime != null) {
            mBroadcastingTime.setText(liveTime);
        }
    }

    @Override
    public void onTICClassroomDestroy() {

    }

    @Override
    public void onTICRecvMessage(TIMMessage message) {

    }

    @Override
    public void onTICSendOfflineRecordInfo(int errCode, String desc) {

    }

    @Override
    public void onTICUserVideoAvailable(String userId, boolean isVideoAvailable) {

    }

    @Override
    public void onTICUserSubStreamAvailable(String userId, boolean isSubVideoAvailable) {

    }

    @Override
    public void onTICVideoDisconnect(int errCode, String errMsg) {

    }

    @Override
    protected void onDestroy() {
        // Listeners and pending ticker messages are removed before destruction, so SDK callbacks
        // and the one-second loop stop reaching this activity; the board view leaves its container.
        this.mTicManager.removeIMMessageListener(this);
        this.mTicManager.removeEventListener(this);
        this.mHandler.removeCallbacksAndMessages(null);
        removeBoardView();
        super.onDestroy();
    }

    public void exitRoom() {
        // The listeners are removed before quitting, so no SDK callbacks reach the activity while
        // it leaves. The activity finishes whether the quit succeeds or fails.
        mTicManager.removeIMMessageListener(this);
        mTicManager.removeEventListener(this);

        mTicManager.quitClassroom(false, new TICManager.TICCallback() {
            @Override
            public void onSuccess(Object data) {
                LiveActivity.this.finish();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LiveActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Storing the bean as the tag is what the type 10, quit and busy checks later compare against.
     */
    private void showStudentLive(LiveIMBean bean) {
        this.lmLay.setVisibility(View.VISIBLE);
        BitmapHelp.displayImage(bean.headImg, this.lmImg, R.drawable.default_head_img, true);
        this.lmNameTxv.setText(bean.fromName);
        this.lmLay.setTag(bean);

    }

    /**
     * Only hides the panel; the tag keeps the last student.
     */
    private void hiddenStudentLive() {
        this.lmLay.setVisibility(View.GONE);
    }

    /**
     * Ignores the teacher's own messages and refuses while the panel is visible. Inviting sends
     * type 2 to the student, with toasts for success and failure. The tag is set as soon as the
     * dialog is shown, before the teacher chooses.
     */
    public void showConnectMicDialog(final LiveIMBean liveIMBean) {
        if (liveIMBean.fromID.equals(mUserID)) {
            return;
        }
        if (this.lmLay.getVisibility() == View.VISIBLE) {
            this.showToast("当前正在连麦，请先取消当前连麦再试！");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("邀请连麦");
        builder.setMessage("是否邀请" + liveIMBean.fromName + "连麦？");
        builder.setPositiveButton("邀请", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMsgToStudent(liveIMBean.fromID, 2, new Runnable() {
                    @Override
                    public void run() {
                        showToast("连麦邀请发送成功");
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        showToast("连麦邀请发送失败");
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        this.lmLay.setTag(liveIMBean);
    }

    /**
     * Confirming calls exitRoom and then finishes at once, without waiting for the quit;
     * exitRoom's callback calls finish again when the quit completes.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定结束直播？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitRoom();
                LiveActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * RxPermissions emits true only when all three permissions are granted; only then is the
     * default background hidden.
     */
    private void checkPermission() {
        new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    //隐藏默认背景
                    default_live_bg.setVisibility(View.GONE);
                } else {
                    showToast("权限已拒绝，请在设置中打开");
                }
            }
        });
    }

    /**
     * Returns the room number as text, not the liveID field.
     */
    public String getLiveId() {
        return mRoomId + "";
    }

    /**
     * Sends one bean of the given type, carrying the teacher's identity, to a single user as JSON
     * bytes. Either callback may be null and is then skipped.
     */
    private void sendMsgToStudent(final String sID, int type, final Runnable success, final Runnable error) {
        LiveIMBean bean = new LiveIMBean();
        bean.msgType = type;
        bean.fromID = mUserID;
        bean.fromName = mName;
        bean.headImg = mPic;
        final String json = Convert.toJson(bean);
        mTicManager.sendCustomMessage(sID, json.getBytes(), new TICManager.TICCallback<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage msg) {
                if (success != null) {
                    success.run();
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (error != null) {
                    error.run();
                }
            }
        });
    }

    /**
     * The size and the JSON snapshot are taken under the audiences lock, so they match each other
     * even while joins and quits change the list. The bean then carries the count in user_count
     * and the serialized list in msg as type 21, and it is sent without a callback.
     */
    private void sendCount() {
        int count;
        String listStr;
        synchronized (this.audiences) {
            count = this.audiences.size();
            listStr = Convert.toJson(this.audiences);
        }
        Log.v("join", "房间人数：" + count);
        mMemberCounts.setText(Math.max(count, 0) + "人");
        LiveIMBean bean = new LiveIMBean();
        bean.fromID = mUserID;
        bean.msgType = 21;
        bean.user_count = count;
        bean.msg = listStr;
        bean.fromName = mName;
        bean.headImg = mPic;
        String msg = Convert.toJson(bean);
        mTicManager.sendGroupCustomMessage("", msg.getBytes(), null);
    }

    /**
     * Reached from the board callback's onTEBInit. It adds the render view to fill its container
     * and shows a toast with the board SDK version.
     */
    void addBoardView() {
        View boardView = mBoard.getBoardRenderView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mBoardContainer.addView(boardView, params);

        showToast("正在使用白板：" + TEduBoardController.getVersion());
    }

    /**
     * Returns without doing anything when there is no board, container or render view, so
     * onDestroy can call it before the live has started.
     */
    private void removeBoardView() {
        if (mBoard == null) {
            return;
        }
        View boardView = mBoard.getBoardRenderView();
        if (mBoardContainer == null || boardView == null) {
            return;
        }
        mBoardContainer.removeView(boardView);
    }

    private void onTEBHistroyDataSyncCompleted() {
    }

    /**
     * Static and holding only a weak reference, so the board SDK keeping this callback does not
     * keep a finished activity alive. Only init and history-sync events are forwarded, each after
     * checking that the activity still exists.
     */
    private static class MyBoardCallback implements TEduBoardController.TEduBoardCallback {
        WeakReference<LiveActivity> mActivityRef;

        MyBoardCallback(LiveActivity activity) {
            // 持有 Activity 的弱引用
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTEBInit() {
            LiveActivity activity = mActivityRef.get();
            if (activity != null) activity.addBoardView();
        }

        @Override
        public void onTEBSyncData(String data) {

        }

        @Override
        public void onTEBAddBoard(List<String> boardIds, String fileId) {

        }

        @Override
        public void onTEBDeleteBoard(List<String> boardIds, String fileId) {

        }

        @Override
        public void onTEBGotoBoard(String boardId, String file) {

        }

        @Override
        public void onTEBImageStatusChanged(String imageUrl, String status, int errorCode) {

        }

        @Override
        public void onTEBBackgroundH5StatusChanged(String h5Url, String status, int errorCode) {

        }

        @Override
        public void onTEBAddH5PPTFile(String fileName) {

        }

        @Override
        public void onTEBDeleteFile(String fileId) {

        }

        @Override
        public void onTEBSwitchFile(String fileId) {

        }

        @Override
        public void onTEBHistroyDataSyncCompleted() {
            // 已经拿到历史数据
            LiveActivity activity = mActivityRef.get();
            if (activity == null) {
                return;
            }
            activity.onTEBHistroyDataSyncCompleted();
        }

        @Override
        public void onTEBAddFile(String fileName) {

        }

        @Override
        public void onTEBUndoStatusChanged(boolean canUndo) {

        }

        @Override
        public void onTEBRedoStatusChanged(boolean canRedo) {

        }

        @Override
        public void onTEBFileUploadStatus(String fileName, int status, String statusMsg) {

        }

        @Override
        public void onTEBFileUploadProgress(String fileName, int totalBytes, int uploadBytes, int uploadSpeed) {

        }

        @Override
        public void onTEBError(int code, String msg) {

        }

        @Override
        public void onTEBWarning(int code, String msg) {

        }

        @Override
        public void onTEBSetBackgroundImage(String imageUrl) {
        }
    }

    /**
     * Always returns an empty string.
     */
    public String getPushUrl() {
        return "";
    }

}
