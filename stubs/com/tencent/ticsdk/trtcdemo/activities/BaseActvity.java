// Stand-in for the TIC demo's base activity (not served): a plain activity.
package com.tencent.ticsdk.trtcdemo.activities;

import android.app.Activity;

public class BaseActvity extends Activity {
}
