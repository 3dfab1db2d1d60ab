package com.fenvidor.word;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.network.data.WpsNetService;
import com.fendanex.network.data.entity.WpsFileModel;
import com.fendanex.network.data.net.WpsNetClient;
import com.fendanex.network.ui.EditActivity;
import com.fenvidor.word.ui.mime.main.MainActivity;
import com.fenvidor.word.ui.mime.search.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {
    private String token;

    /** Signs in, makes the files on the server, opens the app and waits until the home tab has stored them. */
    private MainActivity homeWith(String... typedNames) throws Exception {
        token = signIn("searcher").getToken();
        WpsNetService s = WpsNetClient.getInstance().getWpsService();
        for (String n : typedNames) {
            assertEquals(10000, s.newFile(token, "com.fenvidor.word", 0, n.substring(0, 1), 1, n.substring(1)).blockingFirst().getStatus());
            Thread.sleep(5); // distinct createTime
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> stored().size() == typedNames.length);
        return a;
    }

    private static SearchActivity search(MainActivity a, String text) {
        a.findViewById(R.id.iv_search).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("word", i.getStringExtra("type"));
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        ((EditText) s.findViewById(R.id.et_search)).setText(text);
        click(s, "搜索");
        return s;
    }

    @Test
    public void searchShowsMatchingWordFilesNewestFirstAndDeletesAndEditsThem() throws Exception {
        MainActivity a = homeWith("w季度报告一", "w会议纪要", "s季度报告表", "w季度报告二");
        SearchActivity s = search(a, "季度");
        RecyclerView r = s.findViewById(R.id.recycler);
        idleUntil(() -> r.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("季度报告二", "季度报告一"), rows(r));
        assertNull(findText(s.getWindow().getDecorView(), "暂无文件"));

        int oldId = 0, newId = 0;
        for (WpsFileModel m : stored()) {
            if (m.getName().equals("季度报告一")) oldId = m.getFileId();
            if (m.getName().equals("季度报告二")) newId = m.getFileId();
        }
        tapMore(r, 1, R.id.menu_delete_excel_file);
        idleUntil(() -> r.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("季度报告二"), rows(r));
        final int gone = oldId;
        assertFalse(stored().stream().anyMatch(m -> m.getFileId() == gone));
        assertEquals(3, stored().size());
        List<WpsFileModel> onServer = WpsNetClient.getInstance().getWpsService().getUserFileList(token).blockingFirst().getData();
        assertEquals(3, onServer.size());
        assertFalse(onServer.stream().anyMatch(m -> m.getFileId() == gone));

        r.getChildAt(0).performClick();
        Intent edit = shadowOf(s).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(EditActivity.EDIT_REMOTE_FILE, edit.getIntExtra("mode", 0));
        assertEquals(String.valueOf(newId), edit.getStringExtra("fileId"));
        assertEquals("w", edit.getStringExtra("fileType"));
    }

    @Test
    public void searchFindingNothingShowsEmptyState() throws Exception {
        SearchActivity s = search(homeWith("w会议纪要"), "季度");
        RecyclerView r = s.findViewById(R.id.recycler);
        idleUntil(() -> findText(s.getWindow().getDecorView(), "暂无文件") != null);
        assertEquals(0, r.getAdapter().getItemCount());
    }
}
