/*
 * Searches the locally stored files by name and shows the matches in a FileFragment. The intent's
 * "type" extra is turned into the letter stored in WpsFileModel.fileType. Each search reads every
 * row off the main thread, filters by that letter and the typed text, and hands the result to the
 * fragment.
 */
package com.fenvidor.word.ui.mime.search;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.viterbi.common.utils.ToastUtils;
import com.viterbibi.module_user.utils.UserInfoUtils;
import com.fendanex.network.dao.WpsFileModelDatabase;
import com.fendanex.network.data.entity.WpsFileModel;
import com.fenvidor.word.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/** Searches the signed-in user's stored files of the bundle's type by name; FileFragment shows them. */
public class SearchActivity extends AppCompatActivity {
    private FileFragment fragment;
    private EditText etSearch;
    private String letter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        String type = getIntent().getStringExtra("type");
        // "excel" maps to "s", "ppt" to "p", and anything else, including a missing extra, to "w".
        letter = "excel".equals(type) ? "s" : "ppt".equals(type) ? "p" : "w";
        // After recreation the fragment is found again by its tag, so a second one is not added.
        fragment = (FileFragment) getSupportFragmentManager().findFragmentByTag("files");
        if (fragment == null) {
            fragment = FileFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment, "files").commitNow();
        }
        etSearch = findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other IME actions leaves them to their default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            search();
            return true;
        });
        findViewById(R.id.tv_search).setOnClickListener(v -> search());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    private void search() {
        // An empty key matches every name, because contains("") is always true.
        String key = etSearch.getText().toString().trim();
        // Without a signed-in user the list is cleared and the database isn't queried.
        if (UserInfoUtils.getInstance().getUserInfoEntity() == null) {
            fragment.setData(new ArrayList<>());
            return;
        }
        // Room refuses queries on the main thread by default, so the read runs on the io scheduler
        // and the filtering on the main thread.
        Observable.fromCallable(() -> WpsFileModelDatabase.getInstance(this).wpsFileModelDao().queryAll())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(all -> {
                    List<WpsFileModel> found = new ArrayList<>();
                    for (WpsFileModel m : all) {
                        // Filtering uses only the type letter and a case-sensitive substring of
                        // the name, so the key "plan" matches "plan_v2" but not "Plan"; rows with
                        // a null name are skipped.
                        if (letter.equals(m.getFileType()) && m.getName() != null && m.getName().contains(key)) found.add(m);
                    }
                    fragment.setData(found);
                }, e -> ToastUtils.showShort("搜索失败"));
    }
}
