// Stand-in for Tencent's TRTC SDK (not served): no camera or audio, it keeps what it was told so a
// run can read it.
package com.tencent.trtc;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCCloud {
    public TXCloudVideoView previewView;
    public boolean previewing;
    public boolean frontCamera = true;
    public boolean audioOn;
    public int audioRoute;
    public int fillMode;

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
        this.previewView = view;
        this.previewing = true;
    }

    public void stopLocalPreview() {
        previewing = false;
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        fillMode = mode;
    }

    public void startLocalAudio() {
        audioOn = true;
    }

    public void stopLocalAudio() {
        audioOn = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }
}
