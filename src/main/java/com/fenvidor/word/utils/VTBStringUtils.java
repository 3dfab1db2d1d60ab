package com.fenvidor.word.utils;

import android.content.Context;

import java.util.Locale;

public class VTBStringUtils {

    /** Type letter of a document address: w (.doc/.docx), s (.xls/.xlsx), p (.ppt/.pptx), else "". */
    public static String getModelType(String url) {
        if (url == null) return "";
        String u = url.toLowerCase(Locale.ROOT);
        int q = u.indexOf('?');
        if (q >= 0) u = u.substring(0, q);
        if (u.endsWith(".doc") || u.endsWith(".docx")) return "w";
        if (u.endsWith(".xls") || u.endsWith(".xlsx")) return "s";
        if (u.endsWith(".ppt") || u.endsWith(".pptx")) return "p";
        return "";
    }

    /** The path with the ending of the type name (word .docx, excel .xlsx, ppt .pptx) unless it has it. */
    public static String getModeEndsWith(String typeName, String path) {
        String ext = "word".equals(typeName) ? ".docx" : "excel".equals(typeName) ? ".xlsx"
                : "ppt".equals(typeName) ? ".pptx" : null;
        if (ext == null || path == null || path.toLowerCase(Locale.ROOT).endsWith(ext)) return path;
        return path + ext;
    }

    /** Shown when the storage permission is refused. */
    public static String getPersmissionsPrompt(Context ctx) {
        CharSequence app = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
        return "存储权限被拒绝，请在系统设置中为" + app + "开启存储权限";
    }
}
