// Stand-in for the Tencent TBS document renderer (com.tencent.smtt.sdk): shows a file's name and size.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    private static final List<String> TYPES = Arrays.asList("doc", "docx", "txt", "pdf");
    private static volatile boolean ready;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object arg1, Object arg2);
    }

    /**
     * The callback is ignored, so onCallBackAction never runs in this stub, unlike the TBS reader
     * view, which reports reader actions through it.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    // Loads the renderer core; until then nothing can be opened.
    public static void initEnvironment(Context context) {
        ready = true;
    }

    public boolean preOpen(String ext, boolean download) {
        return ready && ext != null && TYPES.contains(ext.toLowerCase(Locale.ROOT));
    }

    public void openFile(Bundle b) {
        removeAllViews();
        String path = b == null ? null : b.getString("filePath");
        File f = new File(path == null ? "" : path);
        TextView tv = new TextView(getContext());
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(f.isFile() ? f.getName() + "\n" + f.length() + " 字节" : f.getName() + "\n文件不存在");
        addView(tv, new LayoutParams(-1, -2));
    }

    public void onStop() {
        removeAllViews();
    }
}
