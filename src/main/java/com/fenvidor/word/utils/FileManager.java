package com.fenvidor.word.utils;

import android.content.Context;

import com.fendanex.network.data.net.WpsNetClient;

import java.io.File;

/** The app's download folder for documents and templates. */
public class FileManager {
    private static FileManager instance;
    private final Context context;
    private String wpsDownLoadPath;

    private FileManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized FileManager getInstance(Context context) {
        if (instance == null) instance = new FileManager(context);
        return instance;
    }

    /** Makes the download folder and gives it to the document module's config. */
    public void initWpsInfo(Context ctx) {
        File base = ctx.getExternalFilesDir(null);
        if (base == null) base = ctx.getFilesDir();
        File dir = new File(base, "Download/word_download");
        dir.mkdirs();
        wpsDownLoadPath = dir.getAbsolutePath() + File.separator;
        WpsNetClient.getAppConfig().setDownloadPath(wpsDownLoadPath);
    }

    /** The download folder, ending with "/". */
    public String getWps_down_load_path() {
        if (wpsDownLoadPath == null) initWpsInfo(context);
        return wpsDownLoadPath;
    }
}
