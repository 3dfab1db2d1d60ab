// Stand-in for the maker's base library (com.viterbi.common): a small working replacement.
package com.viterbi.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

public class ToastUtils {
    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    // Shown at once on the main thread, else posted to it.
    private static void show(final String msg, final int duration) {
        Runnable r = () -> Toast.makeText(Utils.getApp(), String.valueOf(msg), duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
