/*
 * Opens one local document in a TbsReaderView placed in the content frame, titled with the file's
 * name. The reader first checks the file type with preOpen and only then gets the file and a cache
 * folder to work in.
 */
package com.fenvidor.word.ui.mime.yulan;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.smtt.sdk.TbsReaderView;
import com.viterbi.common.utils.ToastUtils;
import com.fenvidor.word.R;

import java.io.File;

/** Shows the document at the extra "localPath" through TbsReaderView. */
public class YulanActivity extends AppCompatActivity {
    private TbsReaderView readerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        String path = getIntent().getStringExtra("localPath");
        // Without a path, the activity closes before any reader is made, which leaves readerView
        // null for onDestroy.
        if (path == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.tv_title);
        title.setText(new File(path).getName());
        // The reader's action callback is a no-op, so no reader actions are acted on here.
        readerView = new TbsReaderView(this, (actionType, arg1, arg2) -> { });
        ((FrameLayout) findViewById(R.id.fl_content)).addView(readerView);
        // The type is the text after the last dot: "/sd/report.docx" gives "docx". With no dot,
        // lastIndexOf gives -1, so the whole path is passed. If preOpen refuses the type, only the
        // toast is shown and the empty view stays.
        if (readerView.preOpen(path.substring(path.lastIndexOf('.') + 1), false)) {
            Bundle bundle = new Bundle();
            bundle.putString("filePath", path);
            // The reader gets the app cache folder for the working files it writes while showing
            // the document.
            bundle.putString("tempPath", getCacheDir().getPath());
            readerView.openFile(bundle);
        } else {
            ToastUtils.showShort("无法预览该文件");
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early finish when no path was given.
        if (readerView != null) readerView.onStop();
        super.onDestroy();
    }
}
