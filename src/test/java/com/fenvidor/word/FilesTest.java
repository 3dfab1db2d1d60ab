/*
 * Drives MainActivity's list tabs (fragments 0 and 2) and EditActivity against the stub file
 * server. Files are seeded on the server per signed-in user through WpsNetService, and the local
 * Room table is read with stored(). Server replies arrive off the main thread, so checks poll with
 * idleUntil instead of one idle.
 */
package com.fenvidor.word;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.network.dao.WpsFileModelDatabase;
import com.fendanex.network.data.WpsNetService;
import com.fendanex.network.data.entity.WpsFileModel;
import com.fendanex.network.data.net.WpsNetClient;
import com.fendanex.network.ui.EditActivity;
import com.fenvidor.word.ui.mime.main.MainActivity;
import com.fenvidor.word.utils.FileManager;
import com.viterbi.common.utils.AppConfigInfo;
import com.viterbibi.module_user.activity.login.LoginActivity;
import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's files on the home and my-files tabs, and the editor they open. */
public class FilesTest extends AppTestBase {
    private WpsNetService server;

    @Before
    public void connect() {
        server = WpsNetClient.getInstance().getWpsService(); // once the stub servers run
    }

    /**
     * Creates a file on the server for the user's token and returns the fileId from the reply
     * data. Because each call sleeps first, files made later are newer, which the newest-first
     * checks rely on.
     */
    private int serverFile(UserInfoEntity user, String type, String name) throws InterruptedException {
        Thread.sleep(5); // distinct createTime
        return server.newFile(user.getToken(), AppConfigInfo.APPLICATION_ID, 0, type, 1, name).blockingFirst().getData().get("fileId").getAsInt();
    }

    /**
     * The names the server lists for this token, in the server's order, used to check what the app
     * changed remotely.
     */
    private List<String> serverNames(UserInfoEntity user) {
        List<String> names = new ArrayList<>();
        for (WpsFileModel m : server.getUserFileList(user.getToken()).blockingFirst().getData()) {
            names.add(m.getName());
        }
        return names;
    }

    /**
     * The tab index is the fragment's position in the activity's fragment manager; the tests use 0
     * and 2.
     */
    private static RecyclerView list(MainActivity a, int tab) {
        return a.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.recycler);
    }

    /**
     * setup() runs create, start and resume; idle() then drains work the activity posted to the
     * main looper.
     */
    private MainActivity home() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static EditActivity editor(Intent intent) {
        EditActivity e = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return e;
    }

    /**
     * The editor's page address stays null until a page is loaded, so tests use it as the sign
     * that the editor is ready.
     */
    private static String page(EditActivity e) {
        return shadowOf((WebView) e.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void listsTheUsersWordFilesNewestFirstAndStoresThem() throws Exception {
        UserInfoEntity user = signIn("list");
        serverFile(user, "w", "a.docx");
        serverFile(user, "s", "sheet.xlsx");
        serverFile(user, "w", "b.docx");
        MainActivity a = home();
        // Both tabs load on their own, so the test waits for both. Only the two "w" files show,
        // newest first: b then a.
        idleUntil(() -> rows(list(a, 0)).size() == 2 && rows(list(a, 2)).size() == 2);
        assertEquals(List.of("b.docx", "a.docx"), rows(list(a, 0)));
        assertEquals(List.of("b.docx", "a.docx"), rows(list(a, 2)));
        // The table gets all three files, the sheet too, even though the lists show only the two
        // word files.
        idleUntil(() -> stored().size() == 3);
        // Stored files are shown from then on, without asking the server.
        serverFile(user, "w", "c.docx");
        a.reOne();
        idle();
        assertEquals(List.of("b.docx", "a.docx"), rows(list(a, 0)));
    }

    /**
     * With nobody signed in, the list stays empty and the warning view shows.
     */
    @Test
    public void signedOutListsAreEmpty() {
        MainActivity a = home();
        assertTrue(rows(list(a, 0)).isEmpty());
        assertEquals(View.VISIBLE, a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_warn).getVisibility());
    }

    /**
     * Each click on the list button flips the layout. Clicks 1 and 3 give a grid with item view
     * type 1; clicks 2 and 4 give a linear list. One decoration after the second switch to grid
     * shows that switching again adds no second spacer, and the last switch removes it.
     */
    @Test
    public void listButtonTogglesGridOnBothTabs() throws Exception {
        serverFile(signIn("grid"), "w", "g.docx");
        MainActivity a = home();
        for (int tab : new int[]{0, 2}) {
            RecyclerView r = list(a, tab);
            View toggle = a.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.iv_list);
            idleUntil(() -> rows(r).size() == 1);
            toggle.performClick();
            assertTrue(r.getLayoutManager() instanceof GridLayoutManager);
            assertEquals(1, r.getAdapter().getItemViewType(0));
            toggle.performClick();
            toggle.performClick();
            assertEquals(1, r.getItemDecorationCount());
            toggle.performClick();
            assertFalse(r.getLayoutManager() instanceof GridLayoutManager);
            assertTrue(r.getLayoutManager() instanceof LinearLayoutManager);
            assertEquals(0, r.getItemDecorationCount());
        }
    }

    /**
     * The new-file flow goes from the button to the editor for a result. An empty name is refused
     * with a toast; the name "report" becomes "report.docx" on the server. Leaving with back and a
     * confirm returns code 0, which makes the home list and the table pick up the file.
     */
    @Test
    public void createsAFileThroughTheEditorAndListsIt() throws Exception {
        UserInfoEntity user = signIn("create");
        MainActivity a = home();
        click(a, "新建文档");
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(EditActivity.NEW_FILE, started.intent.getIntExtra("mode", 0));
        EditActivity e = editor(started.intent);
        EditText name = (EditText) findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        clickInDialog("确定");
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        name.setText("report");
        clickInDialog("确定");
        idleUntil(() -> page(e) != null);
        assertEquals(List.of("report.docx"), serverNames(user));
        e.onBackPressed();
        clickInDialog("确定");
        Intent result = shadowOf(e).getResultIntent();
        assertEquals(0, result.getIntExtra("code", -1));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, result);
        idleUntil(() -> rows(list(a, 0)).contains("report.docx"));
        idleUntil(() -> stored().size() == 1);
    }

    /**
     * Depth-first search that returns the first EditText under v, or null.
     */
    private static View findEditText(View v) {
        if (v instanceof EditText) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Tapping a row opens the editor in remote mode on a page ending with "page/<fileId>".
     * Exporting writes the file, under its listed name, into the download folder set in the module
     * config. The file is waited on until it has bytes.
     */
    @Test
    public void opensAListedFileAndExportsIt() throws Exception {
        UserInfoEntity user = signIn("open");
        int id = serverFile(user, "w", "plan.docx");
        MainActivity a = home();
        idleUntil(() -> rows(list(a, 0)).size() == 1);
        list(a, 0).getChildAt(0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.EDIT_REMOTE_FILE, intent.getIntExtra("mode", 0));
        EditActivity e = editor(intent);
        idleUntil(() -> page(e) != null);
        assertTrue(page(e).endsWith("page/" + id));
        click(e, "导出");
        clickInDialog("确定");
        File exported = new File(WpsNetClient.getAppConfig().getDownloadPath(), "plan.docx");
        idleUntil(() -> exported.length() > 0);
    }

    /**
     * The files list newest first, so row 1 is old.docx. Deleting it on tab 2 must update the
     * server, the table and both tabs. The second delete targets a file already removed on the
     * server. The test waits until a toast other than the success text is the latest, then checks
     * the list and the table are unchanged.
     */
    @Test
    public void deletingOnOneTabUpdatesServerDatabaseAndBothTabs() throws Exception {
        UserInfoEntity user = signIn("delete");
        serverFile(user, "w", "old.docx");
        int keep = serverFile(user, "w", "keep.docx");
        MainActivity a = home();
        idleUntil(() -> rows(list(a, 2)).size() == 2 && rows(list(a, 0)).size() == 2);
        tapMore(list(a, 2), 1, R.id.menu_delete_excel_file);
        idleUntil(() -> rows(list(a, 2)).equals(List.of("keep.docx")) && rows(list(a, 0)).equals(List.of("keep.docx")));
        assertEquals(List.of("keep.docx"), serverNames(user));
        assertEquals(1, stored().size());
        // The server no longer has it: its message is shown and the list keeps what it has.
        server.deleteFile(user.getToken(), String.valueOf(keep)).blockingFirst();
        tapMore(list(a, 0), 0, R.id.menu_delete_excel_file);
        idleUntil(() -> !"文件删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("keep.docx"), rows(list(a, 0)));
        assertEquals(1, stored().size());
    }

    /**
     * Seeds the table directly with createTime 1 for old.docx and 2 for both others, so the list
     * is built from stored rows. Old sorts last. After it is deleted, the two files with equal
     * times must keep the order they were shown in.
     */
    @Test
    public void filesMadeAtTheSameTimeKeepTheirOrderWhenAnotherIsDeleted() throws Exception {
        UserInfoEntity user = signIn("same-time");
        serverFile(user, "w", "old.docx");
        serverFile(user, "w", "x.docx");
        serverFile(user, "w", "y.docx");
        List<WpsFileModel> files = server.getUserFileList(user.getToken()).blockingFirst().getData();
        for (WpsFileModel m : files) {
            m.setFileType("w");
            m.setCreateTime(m.getName().equals("old.docx") ? 1 : 2);
        }
        Completable.fromAction(() -> WpsFileModelDatabase.getInstance(app).wpsFileModelDao().insert(files)).subscribeOn(Schedulers.io()).blockingAwait();
        MainActivity a = home();
        idleUntil(() -> rows(list(a, 0)).size() == 3);
        List<String> shown = rows(list(a, 0));
        assertEquals("old.docx", shown.get(2));
        tapMore(list(a, 0), 2, R.id.menu_delete_excel_file);
        idleUntil(() -> rows(list(a, 0)).size() == 2);
        assertEquals(shown.subList(0, 2), rows(list(a, 0)));
    }

    /**
     * The editor is started directly, not from the home screen. So the test sets the download
     * folder and the module token itself. After the export is confirmed the activity is destroyed.
     * The test waits up to 3 s for the file and 300 ms more, then requires that no newer dialog
     * has appeared.
     */
    @Test
    public void leavingTheEditorDuringAnExportShowsNoLateTip() throws Exception {
        UserInfoEntity user = signIn("leave");
        int id = serverFile(user, "w", "late.docx");
        FileManager.getInstance(app).initWpsInfo(app);
        WpsNetClient.getAppConfig().setToken(user.getToken());
        ActivityController<EditActivity> c = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
                .putExtra("mode", EditActivity.EDIT_REMOTE_FILE).putExtra("fileId", String.valueOf(id)).putExtra("fileType", "w")).setup();
        idleUntil(() -> page(c.get()) != null);
        click(c.get(), "导出");
        clickInDialog("确定");
        c.pause().stop().destroy();
        Dialog last = ShadowDialog.getLatestDialog();
        File exported = new File(WpsNetClient.getAppConfig().getDownloadPath(), "late.docx");
        for (long end = System.currentTimeMillis() + 3000; !exported.exists() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        Thread.sleep(300);
        idle();
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    /**
     * In a fresh test no local copy exists, so sharing must download one first. The chooser's
     * inner intent carries a FileProvider address for a file ending in memo.docx.
     */
    @Test
    public void sharesADownloadedCopyWhenTheLocalOneIsGone() throws Exception {
        serverFile(signIn("share"), "w", "memo.docx");
        MainActivity a = home();
        idleUntil(() -> rows(list(a, 0)).size() == 1);
        tapMore(list(a, 0), 0, R.id.menu_shared_qq);
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.wdhpqvz.vtbu.fileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("memo.docx"));
    }

    /**
     * The file is seeded under the token "tk-" + name, and the test expects signing in with that
     * name to reach it. A first 登录 with the field empty leaves nobody signed in. pause/stop and
     * restart/resume mimic leaving for the sign-in screen and coming back, after which the list
     * loads and 新建文档 opens the editor.
     */
    @Test
    public void signedOutActionsAskForSignInAndWorkAfterIt() {
        String name = "writer" + System.nanoTime();
        server.newFile("tk-" + name, AppConfigInfo.APPLICATION_ID, 0, "w", 1, "mine.docx").blockingFirst();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        idle();
        click(a, "新建文档");
        c.pause().stop();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        click(l, "登录");
        assertNull(UserInfoUtils.getInstance().getUserInfoEntity());
        ((EditText) findEditText(l.getWindow().getDecorView())).setText(name);
        click(l, "登录");
        assertTrue(l.isFinishing());
        c.restart().resume();
        idleUntil(() -> rows(list(a, 0)).equals(List.of("mine.docx")));
        click(a, "新建文档");
        assertEquals(EditActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /**
     * The one-element array lets the lambda store the Uris it receives. The page's file chooser
     * starts an activity for a result, and the picked Uri must come back through the page's
     * callback.
     */
    @Test
    public void pageFileInputGetsTheChosenFile() throws Exception {
        UserInfoEntity user = signIn("input");
        int id = serverFile(user, "w", "pic.docx");
        WpsNetClient.getAppConfig().setToken(user.getToken());
        EditActivity e = editor(new Intent(app, EditActivity.class).putExtra("mode", EditActivity.EDIT_REMOTE_FILE)
                .putExtra("fileId", String.valueOf(id)).putExtra("fileType", "w"));
        idleUntil(() -> page(e) != null);
        WebView web = e.findViewById(R.id.web_view);
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> got[0] = uris;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult chooser = shadowOf(e).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(e).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);
    }

    /**
     * For a fileId the server does not have, the editor must show a toast, load no page and leave
     * its latest dialog hidden.
     */
    @Test
    public void openingAFileTheServerDoesNotHaveShowsItsMessage() throws Exception {
        WpsNetClient.getAppConfig().setToken(signIn("missing").getToken());
        EditActivity e = editor(new Intent(app, EditActivity.class).putExtra("mode", EditActivity.EDIT_REMOTE_FILE)
                .putExtra("fileId", "424242").putExtra("fileType", "w"));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(page(e));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
