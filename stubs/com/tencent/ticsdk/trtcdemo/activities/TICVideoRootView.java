// Stand-in for the TIC demo's video grid (not served): hands out TXCloudVideoView children by index,
// adding them as asked, and by the user id set on them.
package com.tencent.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TICVideoRootView extends FrameLayout {
    private String userId;

    public TICVideoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public TXCloudVideoView getCloudVideoViewByIndex(int index) {
        while (getChildCount() <= index) addView(new TXCloudVideoView(getContext()));
        return (TXCloudVideoView) getChildAt(index);
    }

    public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
        for (int i = 0; i < getChildCount(); i++) {
            TXCloudVideoView view = (TXCloudVideoView) getChildAt(i);
            if (userId != null && userId.equals(view.getUserId())) return view;
        }
        return null;
    }
}
