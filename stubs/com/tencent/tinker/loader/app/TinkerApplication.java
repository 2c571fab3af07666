/*
 * Stand-in for Tinker's TinkerApplication, which no registry serves here. It only lets
 * SampleApplication compile: a plain Application that keeps what its constructor is given and
 * loads no patch. The app's manifest names MyApplication, not this shell.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;

public class TinkerApplication extends Application {
    private final int tinkerFlags;
    private final String delegateClassName;
    private final String loaderClassName;
    private final boolean tinkerLoadVerifyFlag;

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
        this.tinkerFlags = tinkerFlags;
        this.delegateClassName = delegateClassName;
        this.loaderClassName = loaderClassName;
        this.tinkerLoadVerifyFlag = tinkerLoadVerifyFlag;
    }
}
