// Stand-in for the TIC demo's constants (not served).
package com.tencent.ticsdk.trtcdemo;

public class Constants {
    public static final int APPID = 0;
}
