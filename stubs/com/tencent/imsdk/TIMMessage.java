// Stand-in for Tencent's IM SDK (not served): a sent message and its custom data.
package com.tencent.imsdk;

public class TIMMessage {
    public final byte[] data;

    public TIMMessage(byte[] data) {
        this.data = data;
    }
}
