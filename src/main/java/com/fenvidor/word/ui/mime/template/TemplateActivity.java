/*
 * Shows the template gallery for the intent's type in a TemplateFileFragment and asks a
 * TemplatePresenter for the templates. The list and the loading dialog come back through the
 * TemplateContract.View callbacks. updateModelInfo fetches a created file from the server and
 * stores it in the local database for the file tabs.
 */
package com.fenvidor.word.ui.mime.template;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.viterbi.common.utils.ToastUtils;
import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;
import com.fendanex.network.dao.WpsFileModelDatabase;
import com.fendanex.network.data.entity.WpsFileModel;
import com.fendanex.network.data.net.WpsNetClient;
import com.fenvidor.word.R;
import com.fenvidor.word.entitys.TemplateFileModel;
import com.fenvidor.word.utils.VTBStringUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/** Template gallery of the bundle's type ("word"), shown by TemplateFileFragment. */
public class TemplateActivity extends AppCompatActivity implements TemplateContract.View {
    private TemplateFileFragment fragment;
    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        String type = getIntent().getStringExtra("type");
        // Without a "type" extra the gallery falls back to "word".
        if (type == null) type = "word";
        TextView title = findViewById(R.id.tv_title);
        title.setText("模板");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        // Built once and reused for every show and hide, then dismissed in onDestroy.
        loadingDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载").create();
        // The fragment starts with an empty list; getMenuSuccess fills it later.
        fragment = TemplateFileFragment.newInstance(type, new ArrayList<>());
        // commitNow attaches the fragment before the presenter is asked for data, so
        // getMenuSuccess always finds it in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitNow();
        // Only getMenu is called on the new presenter; its results come back through the View
        // methods below.
        new TemplatePresenter(this).getMenu(type);
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the activity is torn down keeps a dialog that is still showing from
        // outliving its window.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override
    public void getMenuSuccess(List<TemplateFileModel> list) {
        // A null list becomes an empty one, so the fragment never receives null.
        fragment.setData(list == null ? new ArrayList<>() : list);
    }

    /** Fetches the file made from a template from the server and stores it for the file tabs. */
    public void updateModelInfo(WpsFileModel model) {
        // With no signed-in user the method returns silently and makes no request.
        UserInfoEntity user = UserInfoUtils.getInstance().getUserInfoEntity();
        if (user == null) return;
        // WpsFileModel keeps fileId as an int, but the endpoint takes it as text.
        WpsNetClient.getInstance().getWpsService().getNewFile(user.getToken(), String.valueOf(model.getFileId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // 10000 is the server's success status; any other status shows the server's
                    // msg as a toast.
                    if (result.getStatus() == 10000) {
                        WpsFileModel data = result.getData();
                        // Overwrites the server's fileType with the value getModelType derives
                        // from downloadUrl before the row is saved.
                        data.setFileType(VTBStringUtils.getModelType(data.getDownloadUrl()));
                        // The insert runs on the io scheduler, and REPLACE overwrites any stored
                        // row with the same fileId; only a failure is reported, as a toast.
                        Completable.fromAction(() -> WpsFileModelDatabase.getInstance(this).wpsFileModelDao().insert(data))
                                .subscribeOn(Schedulers.io())
                                .subscribe(() -> { }, e -> ToastUtils.showShort("保存文件失败"));
                    } else {
                        // Shows the server's message as it arrives; nothing is stored for a failed
                        // status.
                        ToastUtils.showShort(result.getMsg());
                    }
                }, e -> ToastUtils.showShort("获取文件信息失败"));
    }
}
