/*
 * Stand-in for Tinker's TinkerApplication, which no registry serves here. It only lets
 * SampleApplication compile: a plain Application that loads no patch. The app's manifest names
 * MyApplication, not this shell.
 */
package com.tencent.tinker.loader.app;

import android.app.Application;

public class TinkerApplication extends Application {

    protected TinkerApplication(int tinkerFlags, String delegateClassName, String loaderClassName,
                                boolean tinkerLoadVerifyFlag) {
    }
}
