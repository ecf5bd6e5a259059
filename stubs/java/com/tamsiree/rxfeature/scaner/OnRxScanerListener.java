// A stand-in for RxTool's scanner listener, written for this app.
package com.tamsiree.rxfeature.scaner;

import com.google.zxing.Result;

public interface OnRxScanerListener {
    void onSuccess(String type, Result result);

    void onFail(String type, String message);
}
