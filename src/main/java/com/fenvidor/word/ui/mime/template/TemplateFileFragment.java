/*
 * Shows one category's templates in a two-column grid and, for a tapped item, previews, edits or
 * shares its file once storage permissions are granted. Each action resolves a local path under
 * the download directory from the template name. It downloads the file from the model's URL when
 * it is absent and then continues. The shared field eventType tells a finished download whether to
 * continue to editing (0) or to preview (1). Editing needs a stored user, whose token and id are
 * copied into the WpsNetClient config; it then asks for a file name and launches EditActivity
 * through a result launcher whose result either updates the host TemplateActivity or clears the
 * stored user. Sharing downloads the file if needed and hands the path to VtbShareUtils.
 */
package com.fenvidor.word.ui.mime.template;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.smtt.sdk.TbsReaderView;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.utils.XXPermissionManager;
import com.viterbi.common.widget.view.ItemDecorationPading;
import com.viterbibi.module_user.activity.login.LoginActivity;
import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;
import com.fendanex.network.data.entity.WpsFileModel;
import com.fendanex.network.data.net.WpsNetClient;
import com.fendanex.network.ui.EditActivity;
import com.fenvidor.word.R;
import com.fenvidor.word.common.App;
import com.fenvidor.word.databinding.FraTemplateBinding;
import com.fenvidor.word.entitys.TemplateFileModel;
import com.fenvidor.word.ui.adapter.TemplateAdapter;
import com.fenvidor.word.ui.mime.yulan.YulanActivity;
import com.fenvidor.word.utils.FileManager;
import com.fenvidor.word.utils.HttpRequestBase;
import com.fenvidor.word.utils.VTBStringUtils;
import com.fenvidor.word.widget.dialog.FileNameInputDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TemplateFileFragment extends BaseFragment<FraTemplateBinding, BasePresenter> implements BaseAdapterOnClick {

    /**
     * Category value. It is fed to VTBStringUtils.getModeEndsWith when deriving file names and
     * passed to YulanActivity; it is fixed for this instance.
     */
    private String type;
    /**
     * Backing list for the grid. It may arrive null, in which case initView replaces it with an
     * empty list, and setData refills it in place.
     */
    private List<TemplateFileModel> listAda;

    public TemplateFileFragment(String type, List<TemplateFileModel> list) {
        this.type = type;
        this.listAda = list;
    }

    public static TemplateFileFragment newInstance(String type, List<TemplateFileModel> list) {
        return new TemplateFileFragment(type, list);
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_template;
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public void initView() {
        // A null list from the constructor becomes empty here, so the adapter and setData always
        // get a list.
        if (listAda == null) {
            listAda = new ArrayList<>();
        }
        // Two columns, vertical scrolling, not reversed.
        GridLayoutManager manager = new GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.addItemDecoration(new ItemDecorationPading(10));
        adapter = new TemplateAdapter(mContext, listAda, R.layout.item_template, this);
        binding.recycler.setAdapter(adapter);
    }

    /**
     * Created in initView and used by setData, so setData must not be called before initView.
     */
    private TemplateAdapter adapter;

    @Override
    public void baseOnClick(View view, int position, Object obj) {
        // Each of the three item views runs its action only after the storage-permission popup
        // reports a grant; a denial does nothing. FileManager's info and the TBS runtime are
        // initialised before every action.
        switch (view.getId()) {
            case R.id.iv_image:
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(TemplateFileFragment.this, true, true, "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isResult) {
                        if (isResult) {
                            FileManager.getInstance(mContext).initWpsInfo(mContext);
                            App.getApp().initTBS();
                            // eventType must be set before previewExcelTemplate, because a
                            // download it starts reads the value in its success callback to
                            // continue with preview.
                            eventType = 1;
                            previewExcelTemplate((TemplateFileModel) obj);
                        }

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.layout_edit:
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(TemplateFileFragment.this, true, true, "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isResult) {
                        if (isResult) {
                            FileManager.getInstance(mContext).initWpsInfo(mContext);
                            App.getApp().initTBS();

                            // The edit action runs only after VTBEventMgr calls eventFinish.
                            // eventType 0 is set there, so a download started by this flow
                            // continues to editing.
                            VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                                @Override
                                public void eventFinish() {
                                    eventType = 0;
                                    showDialogForEdit((TemplateFileModel) obj);
                                }
                            });
                        }

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case R.id.layout_share:
                XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(TemplateFileFragment.this, true, true, "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isResult) {
                        if (isResult) {
                            FileManager.getInstance(mContext).initWpsInfo(mContext);
                            App.getApp().initTBS();

                            // Sharing leaves eventType untouched; it downloads through its own
                            // listener.
                            shareTemplateFile(view, (TemplateFileModel) obj);

                        }

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
        }
    }

    /**
     * Shared between the click handlers and downloadFile's success callback. A value of 0
     * continues to editLocalTemplateFile, 1 continues to previewExcelTemplateAfterDownload, and
     * any other value only hides the loading dialog. It starts at 0.
     */
    private int eventType = 0;

    private void previewExcelTemplate(TemplateFileModel model) {

        // Null means the name resolved outside the download directory or canonicalisation failed;
        // the action stops with a toast.
        String localPath = resolveTemplatePath(model.getName());
        if (localPath == null) {
            ToastUtils.showLong("下载模板失败！");
            return;
        }
        // The file that is checked and opened is the one derived from type and the resolved path,
        // not the raw resolved path.
        String type_file = VTBStringUtils.getModeEndsWith(type, localPath);

        File file = new File(type_file);
        if (!file.exists()) {
            // Asynchronous; preview resumes from downloadFile's success callback because eventType
            // is 1.
            downloadFile(type_file, model.getUrl());
        } else {
            previewExcelTemplateAfterDownload(type_file);
        }

    }

    /**
     * TbsReaderView.preOpen decides, from the extension given by getFileType, whether the file can
     * be previewed. If it can, YulanActivity gets the path and type. If not, it falls back to the
     * edit dialog, which needs a stored user; with none, the login screen opens and nothing else
     * happens.
     */
    private void previewExcelTemplateAfterDownload(String type_file) {
        Bundle bundle = new Bundle();
        bundle.putString("filePath", type_file);
        bundle.putString("tempPath", getActivity().getExternalCacheDir().getPath());

        TbsReaderView mTbsReaderView = new TbsReaderView(getActivity(), new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object arg1, Object arg2) {

            }
        });

        String fileType = getFileType(type_file);

        // For example, ".../a.xlsx" is checked as "xlsx", and a path without a dot is checked as
        // "".
        boolean canOpen = mTbsReaderView.preOpen(fileType, false);
        if (canOpen) {
            Intent intent = new Intent(getActivity(), YulanActivity.class);
            intent.putExtra("localPath", type_file);
            intent.putExtra("type", type);
            startActivity(intent);

        } else {
            UserInfoEntity entity = UserInfoUtils.getInstance().getUserInfoEntity();
            if (entity == null) {
                startActivity(new Intent(getActivity(),LoginActivity.class));
                return;
            }
            WpsNetClient.getAppConfig().setToken(entity.getToken());
            WpsNetClient.getAppConfig().setUserId(String.valueOf(entity.getUserInfo().getId()));

            editLocalTemplateFile(type_file);
        }

    }

    /**
     * Builds the local path by plain concatenation of the download base and the name. It returns
     * that path only when its canonical form lies inside the base directory; otherwise, or on
     * IOException, it returns null. Example: base "/d/t/" and name "a.docx" give "/d/t/a.docx",
     * which keeps the "/d/t/" prefix and is returned; name "../a.docx" canonicalises to
     * "/d/a.docx" and yields null.
     */
    private String resolveTemplatePath(String name) {
        String base = FileManager.getInstance(mContext).getWps_down_load_path();
        String localPath = base + name;
        try {
            // An empty base leaves a relative name, which is checked against the working directory
            // ".". When base does not end with a separator, the name extends its last segment, so
            // the containing directory is base's parent.
            File baseDir = new File(TextUtils.isEmpty(base) ? "." : base);
            if (!TextUtils.isEmpty(base) && !base.endsWith(File.separator)) {
                baseDir = baseDir.getAbsoluteFile().getParentFile();
            }
            String basePath = baseDir.getCanonicalPath();
            String targetPath = new File(localPath).getCanonicalPath();
            // Appending a separator keeps a sibling such as "/d/t2/x" from passing a check against
            // "/d/t".
            if (targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                return localPath;
            }
        } catch (IOException e) {
            LogUtil.e(TemplateFileFragment.class.getSimpleName(), e.getMessage());
        }
        return null;
    }

    /**
     * Returns the text after the last dot, or "" for empty input or when there is no dot; for
     * example, "/d/t/a.docx" gives "docx".
     */
    private String getFileType(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int index = str.lastIndexOf('.');
        if (index <= -1) {
            return "";
        }
        return str.substring(index + 1);
    }

    /**
     * Without a stored user it opens the login screen and stops. Otherwise it copies the token and
     * the numeric user id, as a string, into WpsNetClient's config before resolving or downloading
     * the template.
     */
    private void showDialogForEdit(TemplateFileModel obj) {
        UserInfoEntity entity = UserInfoUtils.getInstance().getUserInfoEntity();
        if (entity == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        WpsNetClient.getAppConfig().setToken(entity.getToken());
        WpsNetClient.getAppConfig().setUserId(String.valueOf(entity.getUserInfo().getId()));

        startEditTemplateFile(obj);
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * constructed, as the Activity Result API requires. Only RESULT_OK with data is handled; a
     * cancelled or data-less result changes nothing.
     */
    private ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                if (result.getData() != null) {
                    // Defaults to -1 when EditActivity sent no code, which falls into the else
                    // branch.
                    int code = result.getData().getIntExtra("code", -1);
                    // 0 means the edit finished successfully
                    if (code == 0) {
                        // The cast below requires the host activity to be TemplateActivity.
                        WpsFileModel wpsFileModel = (WpsFileModel) result.getData().getSerializableExtra("wpsFileModel");
                        if (wpsFileModel != null) {
                            ((TemplateActivity) getActivity()).updateModelInfo(wpsFileModel);
                        }

                    } else{
                        // Any non-zero code, including the missing-code default, clears the stored
                        // user, so the next edit sends the user to login.
                        UserInfoUtils.getInstance().setUserInfoEntity(null);
                    }
                }
            }
        }
    });

    /**
     * Uses the same resolution as preview. An existing file goes straight to the name dialog,
     * while a missing one is downloaded and reaches the dialog through eventType 0.
     */
    private void startEditTemplateFile(TemplateFileModel model) {

        String localPath = resolveTemplatePath(model.getName());
        if (localPath == null) {
            ToastUtils.showLong("下载模板失败！");
            return;
        }
        String type_file = VTBStringUtils.getModeEndsWith(type, localPath);

        File file = new File(type_file);
        if (!file.exists()) {
            downloadFile(type_file, model.getUrl());
        } else {
            editLocalTemplateFile(type_file);
        }
    }

    /**
     * On confirm, EditActivity starts in local-file mode through launcher, so its result returns
     * to the callback above; cancelling does nothing. The output name is derived from type and the
     * entered name, and fileType from the source path.
     */
    void editLocalTemplateFile(String localFilePath) {
        FileNameInputDialog dialog = new FileNameInputDialog(mContext, new FileNameInputDialog.Callback() {
            @Override
            public void onYes(String fileName) {
                Intent startEdit = new Intent(mContext, EditActivity.class);
                startEdit.putExtra("filePath", localFilePath);
                startEdit.putExtra("mode", EditActivity.EDIT_LOCAL_FILE);
                startEdit.putExtra("fileName", VTBStringUtils.getModeEndsWith(type, fileName));
                startEdit.putExtra("fileType",VTBStringUtils.getModelType(localFilePath));
                launcher.launch(startEdit);

            }
            @Override
            public void onNo() {

            }
        });
        dialog.show();
    }

    /**
     * Downloads url to a path derived once more from type and the given path. The loading dialog
     * stays up until a callback runs, and on success the flow continues per eventType with that
     * derived path.
     */
    void downloadFile(String type_file, String url) {

        final String finalLocalFilePath = VTBStringUtils.getModeEndsWith(type, type_file);

        LogUtil.e(TemplateFileFragment.class.getSimpleName(), finalLocalFilePath);

        showLoadingDialog();
        HttpRequestBase.download(url, finalLocalFilePath, new HttpRequestBase.DownloadListener() {
            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadSuccess(String path) {
                // Callbacks are posted to the UI thread before touching dialogs or starting
                // activities. When mContext is null nothing runs, including hiding the dialog.
                if (mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(eventType == 0){
                                editLocalTemplateFile(finalLocalFilePath);
                            }else if(eventType == 1){
                                previewExcelTemplateAfterDownload(finalLocalFilePath);
                            }

                            // Hidden only after the next step has been started.
                            hideLoadingDialog();
                        }
                    });
                }
            }

            @Override
            public void onDownloadFailed() {
                if (mContext != null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLong("下载模板失败！");
                            hideLoadingDialog();
                        }
                    });
                }
            }
        });

    }

    /**
     * This method and the next two only delegate down to shareFileToOtherAPP; the view argument is
     * unused.
     */
    private void shareTemplateFile(View view, TemplateFileModel entity) {
        shareFileWithAd(entity);
    }

    private void shareFileWithAd(TemplateFileModel model){
        shareTemplateFileToOtherApp(model);
    }

    private void shareTemplateFileToOtherApp(TemplateFileModel model) {
        shareFileToOtherAPP(model);
    }

    /**
     * Unlike preview and edit, existence is checked on the resolved path itself. A download writes
     * to the type-derived path, and the path the listener reports is what gets shared.
     */
    void shareFileToOtherAPP(TemplateFileModel model) {

        String localPath = resolveTemplatePath(model.getName());
        if (localPath == null) {
            ToastUtils.showLong("下载模板失败！");
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            String type_file = VTBStringUtils.getModeEndsWith(type, localPath);

            showLoadingDialog();
            HttpRequestBase.download(model.getUrl(), type_file, new HttpRequestBase.DownloadListener() {
                @Override
                public void onDownloading(int progress) {

                }

                @Override
                public void onDownloadSuccess(String path) {
                    if (mContext != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                // path is the value HttpRequestBase passes on success, not
                                // type_file.
                                shareToOtherApp(path);
                            }
                        });
                    }
                }

                @Override
                public void onDownloadFailed() {
                    if (mContext != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingDialog();
                                ToastUtils.showLong("下载模板失败！");
                            }
                        });
                    }
                }
            });
        } else {

            shareToOtherApp(localPath);
        }
    }

    private void shareToOtherApp(String localPath) {
        // Hands the path and the fixed authority string to VtbShareUtils.shareFile.
        VtbShareUtils.shareFile(mContext, "com.wdhpqvz.vtbu.fileProvider", localPath);
    }

    @Override
    public void onClickCallback(View view) {

    }

    /**
     * Replaces the contents of listAda in place and then the adapter's items, so initView must
     * have run. If list is listAda itself, clear empties it first and the grid ends up empty.
     */
    public void setData(List<TemplateFileModel> list) {
        this.listAda.clear();
        this.listAda.addAll(list);
        adapter.addAllAndClear(this.listAda);
    }
}
