package com.fendanex.network.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class FileUtil {

    /** Ending for a type letter: w .docx, s .xlsx, p .pptx ("" otherwise). */
    public static String getFileExtName(String type) {
        if ("w".equals(type)) return ".docx";
        if ("s".equals(type)) return ".xlsx";
        if ("p".equals(type)) return ".pptx";
        return "";
    }

    /** ".docx" for "a.docx"; "" when the name has no ending. */
    public static String getExtName(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.lastIndexOf('.');
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot);
    }

    /** The export target in dir: name, given downloadUrl's ending when it lacks it. */
    public static File creteFilePath(String dir, String name, String downloadUrl) {
        String ext = getExtName(downloadUrl);
        File folder = new File(dir == null ? "." : dir);
        folder.mkdirs();
        return new File(folder, name.endsWith(ext) ? name : name + ext);
    }

    public static void scan(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
