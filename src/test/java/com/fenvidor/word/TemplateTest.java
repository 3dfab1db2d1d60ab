package com.fenvidor.word;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.fendanex.network.data.entity.WpsFileModel;
import com.fendanex.network.data.net.WpsNetClient;
import com.fendanex.network.ui.EditActivity;
import com.fenvidor.word.entitys.TemplateFileModel;
import com.fenvidor.word.ui.mime.main.MainActivity;
import com.fenvidor.word.ui.mime.template.TemplateActivity;
import com.fenvidor.word.ui.mime.template.TemplateFileFragment;
import com.fenvidor.word.ui.mime.yulan.YulanActivity;
import com.fenvidor.word.utils.FileManager;
import com.fenvidor.word.widget.dialog.FileNameInputDialog;
import com.google.gson.Gson;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.viterbibi.module_user.entity.UserInfoEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class TemplateTest extends AppTestBase {
    private static final String CV = "个人简历.docx";

    /** Home tab, 模板 (con_muban): the template screen for "word", once its list has arrived. */
    private TemplateActivity openTemplates() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "模板");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("word", intent.getStringExtra("type"));
        TemplateActivity a = Robolectric.buildActivity(TemplateActivity.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog(); // shown while the list loads
        assertTrue(loading instanceof QMUITipDialog);
        idleUntil(() -> findText(a.getWindow().getDecorView(), CV) != null);
        assertFalse(loading.isShowing());
        return a;
    }

    /** Taps the view with this id in the grid cell of the named template. */
    private static void tap(Activity a, String name, int id) {
        ((View) findText(a.getWindow().getDecorView(), name).getParent()).findViewById(id).performClick();
        idle();
    }

    /** A file in the template download folder. */
    private File dl(String name) {
        return new File(FileManager.getInstance(app).getWps_down_load_path(), name);
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view));
    }

    private static Intent back(EditActivity e) {
        e.onBackPressed();
        clickInDialog("确定");
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        Intent data = shadowOf(e).getResultIntent();
        assertEquals(0, data.getIntExtra("code", -1));
        return data;
    }

    private static List<WpsFileModel> serverFiles(UserInfoEntity u) {
        return WpsNetClient.getInstance().getWpsService().getUserFileList(u.getToken()).blockingFirst().getData();
    }

    @Test
    public void listShowsHostTemplatesAndClosesLoading() {
        TemplateActivity a = openTemplates();
        for (String n : new String[]{"会议纪要.docx", "工作总结.docx"}) assertNotNull(findText(a.getWindow().getDecorView(), n));
        // A type the host holds no list for: error toast, and the loading dialog closes as well.
        Robolectric.buildActivity(TemplateActivity.class, new Intent().putExtra("type", "excel")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        assertEquals("请求失败 404", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewDownloadsAndShowsInReader() {
        TemplateActivity a = openTemplates();
        tap(a, CV, R.id.iv_image);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        File f = dl(CV);
        assertEquals(f.getPath(), intent.getStringExtra("localPath"));
        YulanActivity y = Robolectric.buildActivity(YulanActivity.class, intent).setup().get();
        assertTrue(f.length() > 0);
        assertNotNull(findText(y.getWindow().getDecorView(), CV + "\n" + f.length() + " 字节"));
    }

    @Test
    public void editFromTemplateUploadsAndStoresTheNewFile() {
        UserInfoEntity user = signIn("tpl-edit");
        TemplateActivity a = openTemplates();
        tap(a, CV, R.id.layout_edit);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof FileNameInputDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        clickInDialog("确定");
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_name)).setText("我的简历");
        clickInDialog("确定");
        Intent forResult = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(EditActivity.EDIT_LOCAL_FILE, forResult.getIntExtra("mode", 0));
        assertEquals(dl(CV).getPath(), forResult.getStringExtra("filePath"));
        assertEquals("我的简历.docx", forResult.getStringExtra("fileName"));

        EditActivity e = Robolectric.buildActivity(EditActivity.class, forResult).setup().get();
        idleUntil(() -> web(e).getLastLoadedUrl() != null);
        List<WpsFileModel> files = serverFiles(user);
        assertEquals(1, files.size());
        assertEquals("我的简历.docx", files.get(0).getName());
        assertEquals(files.get(0).getPreview_url(), web(e).getLastLoadedUrl());

        Intent data = back(e);
        assertEquals(files.get(0).getFileId(), ((WpsFileModel) data.getSerializableExtra("wpsFileModel")).getFileId());
        shadowOf(a).receiveResult(forResult, Activity.RESULT_OK, data);
        idleUntil(() -> stored().size() == 1);
        assertEquals("我的简历.docx", stored().get(0).getName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> findText(home.getWindow().getDecorView(), "我的简历.docx") != null);
    }

    @Test
    public void shareSendsTheDownloadedTemplateThroughTheFileProvider() {
        TemplateActivity a = openTemplates();
        tap(a, CV, R.id.layout_share);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.wdhpqvz.vtbu.fileProvider", uri.getScheme() + "://" + uri.getAuthority());
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(CV, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(dl(CV).length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void previewTemplateThenEditMakesTheUsersFile() {
        UserInfoEntity user = signIn("tpl-preview");
        WpsNetClient.getAppConfig().setToken(user.getToken());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditActivity.previewTemplateFile(main, "9001", "w");
        EditActivity e = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String server = System.getProperty("wps.server");
        idleUntil(() -> (server + "page/9001").equals(web(e).getLastLoadedUrl()));
        click(e, "编辑");
        idleUntil(() -> findText(e.getWindow().getDecorView(), "导出") != null);
        List<WpsFileModel> files = serverFiles(user);
        assertEquals(1, files.size());
        assertEquals("工作总结.docx", files.get(0).getName());
        assertEquals(server + "page/" + files.get(0).getFileId(), web(e).getLastLoadedUrl());
        assertEquals(files.get(0).getFileId(), ((WpsFileModel) back(e).getSerializableExtra("wpsFileModel")).getFileId());
    }

    /** Feeds the grid one crafted template whose file is at path on the template host. */
    private static void feed(TemplateActivity a, String name, String path) {
        String url = System.getProperty("template.host").replace("moban", path);
        ((TemplateFileFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_content)).setData(Collections.singletonList(
                new Gson().fromJson("{name:'" + name + "',url:'" + url + "'}", TemplateFileModel.class)));
        idle();
    }

    @Test
    public void templateNameLeadingOutOfTheDownloadFolderIsRefused() {
        signIn("tpl-path");
        TemplateActivity a = openTemplates();
        feed(a, "../x", "files/" + CV);
        for (int id : new int[]{R.id.iv_image, R.id.layout_edit, R.id.layout_share}) {
            ShadowToast.reset();
            tap(a, "../x", id);
            assertEquals("下载模板失败！", ShadowToast.getTextOfLatestToast());
        }
        assertArrayEquals(new String[0], dl("").getParentFile().list((dir, n) -> n.startsWith("x")));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void failedDownloadLeavesNoFile() {
        TemplateActivity a = openTemplates();
        feed(a, "缺失.docx", "files/none.docx");
        tap(a, "缺失.docx", R.id.iv_image);
        Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> "下载模板失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(loading.isShowing());
        assertArrayEquals(new String[0], dl("").list((dir, n) -> n.startsWith("缺失")));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
