/*
 * Loads the course list from the raw kecheng.json resource with Gson on first use and caches it in
 * a static field. Every later call returns a fresh copy of that cache.
 */
package com.fenvidor.word.common;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvidor.word.R;
import com.fenvidor.word.entitys.JiaoChengModel;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The course list shipped with the app in res/raw/kecheng.json. */
public class VideoModelPidInfo {
    private static List<JiaoChengModel> list;

    public static synchronized List<JiaoChengModel> getKeCheng() {
        if (list == null) {
            try (Reader r = new InputStreamReader(Utils.getApp().getResources().openRawResource(R.raw.kecheng), StandardCharsets.UTF_8)) {
                // Only a successful parse is cached, so after a failed read the next call tries
                // the resource again.
                list = new Gson().fromJson(r, new TypeToken<List<JiaoChengModel>>() {}.getType());
            } catch (Exception e) {
                // A failed read or parse returns an empty list instead of throwing, and list stays
                // null.
                return new ArrayList<>();
            }
        }
        // Each caller gets its own ArrayList, so adding or removing entries never changes the
        // cached list.
        return new ArrayList<>(list);
    }
}
