// Stand-in for Tencent's whiteboard SDK (not served): its render view is a plain white view.
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.List;

public class TEduBoardController {
    public static class TEduBoardColor {
        public int red, green, blue, alpha;

        public TEduBoardColor(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }
    }

    public static class TEduBoardInitParam {
        public TEduBoardColor brushColor;
        public int smoothLevel;
    }

    public interface TEduBoardCallback {
        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBInit();

        void onTEBHistroyDataSyncCompleted();

        void onTEBSyncData(String data);

        void onTEBUndoStatusChanged(boolean canUndo);

        void onTEBRedoStatusChanged(boolean canRedo);

        void onTEBImageStatusChanged(String boardId, String url, int status);

        void onTEBSetBackgroundImage(String url);

        void onTEBBackgroundH5StatusChanged(String boardId, String url, int status);

        void onTEBAddBoard(List<String> boardId, String fileId);

        void onTEBDeleteBoard(List<String> boardId, String fileId);

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBAddFile(String fileId);

        void onTEBAddH5PPTFile(String fileId);

        void onTEBDeleteFile(String fileId);

        void onTEBSwitchFile(String fileId);

        void onTEBFileUploadProgress(String path, int currentBytes, int totalBytes, int uploadSpeed);

        void onTEBFileUploadStatus(String path, int status, String errMsg);
    }

    private final Context context;
    private View renderView;

    public TEduBoardController(Context context) {
        this.context = context;
    }

    public static String getVersion() {
        // This gives fixed text, while the real SDK gives its version string.
        return "stand-in";
    }

    /**
     * This is a blank white view that draws nothing and takes no strokes, while the real SDK gives
     * a working whiteboard view.
     */
    public View getBoardRenderView() {
        if (renderView == null) {
            renderView = new View(context);
            renderView.setBackgroundColor(Color.WHITE);
        }
        return renderView;
    }
}
