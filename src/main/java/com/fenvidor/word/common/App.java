package com.fenvidor.word.common;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.TbsReaderView;

public class App extends Application {
    private static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Utils.init(this);
    }

    /** Sets up the document renderer that YulanActivity and the template preview use. */
    public void initTBS() {
        TbsReaderView.initEnvironment(this);
    }
}
