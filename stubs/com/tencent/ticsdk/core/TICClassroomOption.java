// Stand-in for Tencent's TIC SDK (not served): what joining a classroom takes.
package com.tencent.ticsdk.core;

import com.tencent.teduboard.TEduBoardController;

public class TICClassroomOption {
    public int classId;
    public TEduBoardController.TEduBoardCallback boardCallback;
    public TEduBoardController.TEduBoardInitParam boardInitPara;
}
