/* Stand-in for the Tencent XG push SDK (see XGPushManager): the answer to an operation. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
