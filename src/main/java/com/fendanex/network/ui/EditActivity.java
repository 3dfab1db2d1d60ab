/*
 * Opens a WPS document page in a WebView in one of four modes read from the launching intent:
 * create a blank file after asking for a name, upload a local file to OSS and register it with the
 * server, or fetch the preview URL of a remote file or template. Every successful path ends in
 * startWebView, which loads the URL, defines a token function for pages of the same origin and
 * runs a script that hides one toolbar item. The top-right button either turns a previewed
 * template into a new file or exports the current file by fetching its server record and
 * downloading it through OssManager. The fields mode, fileId and fileModel are shared by these
 * paths, and every server call is added to disposables so that onDestroy can stop it. Back asks
 * for confirmation, then finishes with a result whose "code" extra tells whether a file model is
 * attached.
 */
package com.fendanex.network.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.viterbi.common.utils.AppConfigInfo;
import com.viterbi.common.utils.ToastUtils;
import com.fendanex.network.R;
import com.fendanex.network.config.WpsConfig;
import com.fendanex.network.data.entity.ResultBase;
import com.fendanex.network.data.entity.WpsFileModel;
import com.fendanex.network.data.net.WpsNetClient;
import com.fendanex.network.oss.OssDownloadListener;
import com.fendanex.network.oss.OssManager;
import com.fendanex.network.oss.OssUploadListener;
import com.fendanex.network.util.FileUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * description 新建表格
 * <p>
 * Hosts a WPS document page in a WebView to create a file, edit a local or remote file, or
 * preview a template. On confirmed exit it finishes with a result describing the file.
 */
public class EditActivity extends AppCompatActivity {

    private static final String TAG = EditActivity.class.getSimpleName();

    public static int EDIT_WPS_FILE_TYPE_REQUEST = 30001;

    public static int WPS_FILE_CREATE_REQUEST = 30000;

    /**
     * Request code of the image chooser started by openImageChooserActivity; onActivityResult
     * handles only results that carry this code.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * The four modes 35 to 38 arrive in the "mode" extra; getExcelIntentData falls back to
     * NEW_FILE when that extra is absent.
     */
    public static final int NEW_FILE = 35;
    // 编辑本地文件
    public static final int EDIT_LOCAL_FILE = 36;
    // 编辑远程文件
    public static final int EDIT_REMOTE_FILE = 37;

    /**
     * After editTemplate succeeds, showNewFile moves the screen from this mode to
     * EDIT_REMOTE_FILE, so the button then exports the new file.
     */
    public static final int PREVIEW_REMOTE_TEMPLATE = 38;

    /**
     * Replaced in onCreate by the value read in getExcelIntentData, and changed again only through
     * setMode.
     */
    private int mode = NEW_FILE;

    /**
     * These defaults are replaced by getStringExtra, which returns null for an absent extra, so
     * the code tests them with TextUtils.isEmpty or explicit null checks.
     */
    private String filePath = "";
    private String templateId = "";
    private String fileName = "";
    /**
     * Holds the id from the intent in remote mode, then the id returned by the server after a
     * create or an upload; downloadCurrentFile refuses to run while it is empty.
     */
    private String fileId;
    /**
     * Sent with each server call and read by reloadWebView on every WebView event, so it must be
     * non-null once a page loads.
     */
    private String fileType;
    WebView webView;
    TextView mTvRight;
    ImageView ivBack;
    QMUITipDialog loadingDialog;
    /**
     * Built from the first successful create or upload response only, because later responses are
     * skipped by the null check; onBackPressed returns it to the caller.
     */
    private WpsFileModel fileModel;

    /**
     * Single-Uri callback stored by the openFileChooser methods; delivered and cleared in
     * onActivityResult, or cancelled with null in onResume.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array callback stored by onShowFileChooser; it takes precedence over uploadMessage when a
     * chooser result arrives.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Created when the activity is constructed, on the main thread, so runnables posted from
     * listener callbacks touch the dialogs on that thread.
     */
    private Handler handler = new Handler();

    /** The server calls in flight; disposed at destroy so no late result reaches this screen. */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Starts the screen in NEW_FILE mode; only the type is passed, because onCreate asks the user
     * for the name.
     */
    public static void createFile(Context context, String fileType) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("fileType", fileType);
        intent.putExtra("mode", NEW_FILE);
        context.startActivity(intent);
    }

    /**
     * The path must name an existing file, otherwise uploadFileToOss returns before showing the
     * loader and no page is loaded.
     */
    public static void editLocalFile(Context context, String filePath, String fileType) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("mode", EDIT_LOCAL_FILE);
        intent.putExtra("fileType", fileType);
        context.startActivity(intent);
    }

    /**
     * The fileId is sent to the preview call in prepareRemoteFile and later reused by
     * downloadCurrentFile for export.
     */
    public static void editRemoteFile(Context context, String fileId, String fileType) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("fileId", fileId);
        intent.putExtra("mode", EDIT_REMOTE_FILE);
        intent.putExtra("fileType", fileType);
        context.startActivity(intent);
    }

    /**
     * The templateId is sent to the preview call, and editTemplate later sends it again to create
     * a file from the template.
     */
    public static void previewTemplateFile(Context context, String templateId, String fileType) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra("templateId", templateId);
        intent.putExtra("mode", PREVIEW_REMOTE_TEMPLATE);
        intent.putExtra("fileType", fileType);
        context.startActivity(intent);
    }

    /**
     * Views are bound before initDialog and initTopBar use them, and the extras are read before
     * setMode, so the button label matches the mode taken from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wps_activity_new_excel);
        webView = findViewById(R.id.web_view);
        mTvRight = findViewById(R.id.tv_right);
        ivBack = findViewById(R.id.iv_back);
        initDialog();
        initTopBar();
        getExcelIntentData();
        setMode(mode);
        Log.d(TAG, " onCreate file mode:" + mode + " filePath：" + filePath);
        // PREVIEW_REMOTE_TEMPLATE previews the template's page by its templateId. Its button
        // reads 编辑 and routes to editTemplate.
        if (mode == NEW_FILE) {
            inputFileNameDialog();
        } else if (mode == EDIT_LOCAL_FILE) {
            openFile();
        } else if (mode == EDIT_REMOTE_FILE || mode == PREVIEW_REMOTE_TEMPLATE) {
            prepareRemoteFile();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
        destoryDialog();
    }

    /**
     * The confirmed exit always reports RESULT_OK, so callers must read the "code" extra: 0 with a
     * "wpsFileModel" when a file was created or uploaded, otherwise -1 with no model.
     */
    @Override
    public void onBackPressed() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("确定要退出编辑吗？")
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction("确定", (dialog, index) -> {
                    dialog.dismiss();
                    Log.i(EditActivity.TAG, "onBackPressed");
                    Intent data = new Intent();
                    data.putExtra("code", 0);
                    if (fileModel != null) {
                        data.putExtra("wpsFileModel", fileModel);
                    } else {
                        // Overwrites the 0 put above, since no file was created or uploaded on
                        // this screen.
                        data.putExtra("code", -1);
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }).show();
    }

    /**
     * The label tells which action initTopBar runs on tap: 编辑 calls editTemplate, 导出 calls
     * outPort.
     */
    private void setMode(int mode) {
        this.mode = mode;
        if (mode == PREVIEW_REMOTE_TEMPLATE) {
            mTvRight.setText("编辑");
        } else {
            mTvRight.setText("导出");
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so the user leaves it only
     * through 取消, which finishes the screen, or through 确定 with some text.
     */
    private void inputFileNameDialog() {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(this);
        builder.setTitle("提示")
                .setPlaceholder("在此输入您的文件名")
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                    finish();
                })
                .addAction("确定", (dialog, index) -> {
                    CharSequence text = builder.getEditText().getText();
                    if (text != null && text.length() > 0) {
                        // The typed text is joined with the extension FileUtil derives from
                        // fileType; the dialog closes only after the request has started.
                        newFile(text.toString() + FileUtil.getFileExtName(fileType));
                        dialog.dismiss();
                    } else {
                        // With empty input the dialog stays open and only a toast is shown.
                        Toast.makeText(EditActivity.this, "请输入文件名", Toast.LENGTH_SHORT).show();
                    }
                }).setCancelable(false).setCanceledOnTouchOutside(false).show();
    }

    /**
     * The loader shown here is hidden by showNewFile when the server answers or fails.
     */
    private void newFile(String newFileName) {
        showLoadDialog();
        WpsConfig appConfig = WpsNetClient.getAppConfig();
        Log.i(TAG, " newFile:" + newFileName);
        showNewFile(WpsNetClient.getInstance().getWpsService()
                .newFile(appConfig.getToken(), AppConfigInfo.APPLICATION_ID, appConfig.get_w_env(), fileType, appConfig.get_w_platform(), newFileName));
    }

    /**
     * Opens the page of a file the server has just created, blank or from a template.
     */
    private void showNewFile(Observable<ResultBase<JsonObject>> call) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResultBase<JsonObject> resultBase) {
                        hideLoadDialog();
                        // A status of 10000 is taken as success; the numeric fileId is stored as a
                        // decimal string, so 123 becomes "123".
                        if (resultBase.getStatus() == 10000) {
                            String previewUrl = resultBase.getData().get("previewUrl").getAsString();
                            fileId = resultBase.getData().get("fileId").getAsInt() + "";
                            if (fileModel == null) {
                                fileModel = new WpsFileModel();
                                fileModel.setFileId(Integer.valueOf(fileId));
                                fileModel.setPreview_url(previewUrl);
                            }
                            // Leaving template mode here makes the next tap export the new file
                            // instead of creating another one from the template.
                            if (mode == PREVIEW_REMOTE_TEMPLATE) {
                                setMode(EDIT_REMOTE_FILE);
                            }
                            startWebView(previewUrl);
                        } else {
                            // 取消 keeps the screen open as it is; 确定 finishes it with a "code" of
                            // -1.
                            new QMUIDialog.MessageDialogBuilder(EditActivity.this)
                                    .setTitle("提示")
                                    .setMessage("创建空白模板失败,确定要退出编辑吗？")
                                    .addAction("取消", (dialog, index) -> {
                                        dialog.dismiss();
                                    })
                                    .addAction("确定", (dialog, index) -> {
                                        dialog.dismiss();
                                        Intent data = new Intent();
                                        data.putExtra("code", -1);
                                        setResult(Activity.RESULT_OK, data);
                                        finish();
                                    }).show();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.i(TAG, "onError:" + e.toString());
                        hideLoadDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 本地编辑第一步：先上传到OSS服务器
     */
    private void openFile() {
        uploadFileToOss();
    }

    /**
     * 预览远程文件
     */
    private void prepareRemoteFile() {
        // Uses the fileId extra set by editRemoteFile, or the templateId of a template preview.
        WpsConfig appConfig = WpsNetClient.getAppConfig();
        showLoadDialog();
        WpsNetClient.getInstance().getWpsService()
                .preview(appConfig.getToken(), mode == PREVIEW_REMOTE_TEMPLATE ? templateId : fileId, fileType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResultBase<JsonObject> resultBase) {
                        // Status 10000 with a non-empty previewUrl loads the page; an empty URL or
                        // any other status leaves the page blank and shows a toast, and every
                        // branch hides the loader.
                        if (resultBase.getStatus() == 10000) {
                            String previewUrl = resultBase.getData().get("previewUrl").getAsString();
                            if (!StringUtils.isEmpty(previewUrl)) {
                                startWebView(previewUrl);
                                hideLoadDialog();
                            } else {
                                hideLoadDialog();
                                ToastUtils.showShort("获取文件预览地址失败,请重新打开页面");
                            }
                        } else {
                            hideLoadDialog();
                            ToastUtils.showShort(resultBase.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.e(TAG, "prepareRemoteFile onError" + e.getMessage());
                        hideLoadDialog();
                        // The tip stays for two seconds and the screen stays open with nothing
                        // loaded.
                        showTipDialog("获取文件预览地址失败,请重新打开页面", 2000);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 本地编辑第二步：上传到OSS服务器
     */
    private void uploadFileToOss() {
        // Returns without a message when the path is empty or the file is missing, which happens
        // before the loader is shown.
        WpsConfig appConfig = WpsNetClient.getAppConfig();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File targetFile = new File(filePath);
        if (!targetFile.exists())
            return;
        String extName = FileUtil.getExtName(targetFile.getName());
        // The remote name is a random UUID without its dashes plus the local extension, so
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000 followed
        // by the extension.
        String remoteName = UUID.randomUUID().toString().replace("-", "") + extName;

        showLoadDialog();
        // Hiding the loader is posted to handler in the listener, so it runs on the main thread
        // whichever thread OssManager calls back on.
        OssManager.getInstance().updateWpsFileToIjjStatic(targetFile.getAbsolutePath(), remoteName, AppConfigInfo.APPLICATION_ID,
                appConfig.getEnvString(), appConfig.getUserId(), new OssUploadListener() {
                    @Override
                    public void progress(int progress) {
                        Log.i(EditActivity.TAG, "OssUploadProgress:" + progress);
                    }

                    @Override
                    public void success(PutObjectRequest request, PutObjectResult result) {
                        Log.i(EditActivity.TAG, "OssUploadSuccess:" + request.toString());
                        // Falls back to the local file name when no "fileName" extra was given.
                        String name = fileName;
                        if (fileName == null || fileName.length() <= 0) {
                            name = targetFile.getName();
                        }
                        // The uploaded object key is passed as the download URL parameter of the
                        // upload call.
                        uploadInfoToServer(request.getObjectKey(), name);
                        // The loader is hidden as soon as the OSS upload succeeds, while the
                        // server registration in uploadInfoToServer is still running.
                        handler.post(() -> {
                            hideLoadDialog();
                        });
                    }

                    @Override
                    public void success(List<String> pathList) {
                        // This overload only logs how many paths arrived; the single-object
                        // success above carries the flow.
                        Log.i(EditActivity.TAG, "OssUploadPathList:" + pathList.size());
                    }

                    @Override
                    public void failure() {
                        Log.e(EditActivity.TAG, "OssUploadFailure:");
                        handler.post(() -> {
                            hideLoadDialog();
                        });
                    }
                });
    }

    /**
     * 本地编辑第三步：上传文件信息到服务器
     */
    private void uploadInfoToServer(String downloadUrl, String name) {
        Log.d(TAG, "uploadInfoToServer downloadUrl:" + downloadUrl + " name:" + name);
        WpsConfig appConfig = WpsNetClient.getAppConfig();
        WpsNetClient.getInstance().getWpsService()
                .upload(appConfig.getToken(), downloadUrl, fileType, name,
                        AppConfigInfo.APPLICATION_ID, appConfig.get_w_env() + "", appConfig.get_w_platform() + "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<JsonObject>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(ResultBase<JsonObject> resultBase) {
                        if (resultBase.getStatus() == 10000) {
                            String previewUrl = resultBase.getData().get("previewUrl").getAsString();
                            // Read as a string here but parsed with Integer.valueOf below, so the
                            // server's id must be numeric.
                            fileId = resultBase.getData().get("fileId").getAsString();
                            if (fileModel == null) {
                                fileModel = new WpsFileModel();
                                fileModel.setFileId(Integer.valueOf(fileId));
                                fileModel.setPreview_url(previewUrl);
                            }
                            startWebView(previewUrl);
                        } else {
                            ToastUtils.showShort(resultBase.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.e(TAG, "onError" + e.toString());
                        // Failure leaves the page blank and shows the tip for three seconds.
                        showTipDialog("编辑本地文件失败", 3000);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads every extra whatever the mode; missing strings become null and a missing mode becomes
     * NEW_FILE.
     */
    private void getExcelIntentData() {
        fileType = getIntent().getStringExtra("fileType");
        mode = getIntent().getIntExtra("mode", NEW_FILE);
        filePath = getIntent().getStringExtra("filePath");
        fileId = getIntent().getStringExtra("fileId");
        templateId = getIntent().getStringExtra("templateId");
        fileName = getIntent().getStringExtra("fileName");
    }

    /**
     * Can run more than once on one screen, after a template preview and again for the new file;
     * each call installs fresh clients that capture this call's url.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "NewApi"})
    private void startWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // 设置缓存模式：不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Read once per call; its token is formatted into the injected script on each matching
        // event.
        WpsConfig config = WpsNetClient.getAppConfig();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                //注入js方法供网页调用
                if (isSameOrigin(pageUrl, url)) {
                    // The token is placed inside single quotes in the script, so WPS_GetToken
                    // returns an object whose token field holds it.
                    view.loadUrl(String.format("javascript:function WPS_GetToken(){return {token : '%s'} }", config.getToken()));
                }
                // Repeated on each page, resource, navigation and progress event, so the button
                // hiding is retried throughout the load.
                reloadWebView(view, null);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                reloadWebView(view, null);
                super.onPageFinished(view, pageUrl);
            }

            @Override
            public void onLoadResource(WebView view, String resourceUrl) {
                reloadWebView(view, null);
                super.onLoadResource(view, resourceUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                reloadWebView(view, null);
                // Returns the default decision, so the WebView itself keeps handling the
                // navigation.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d(TAG, "onConsoleMessage " + cm.message() + " -- From line " +
                        cm.lineNumber() + " of " + cm.sourceId());
                // Returning true marks the console message as handled once it has been logged.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //注入js方法供网页调用
                if (isSameOrigin(view.getUrl(), url)) {
                    view.loadUrl(String.format("javascript:function WPS_GetToken(){return {token : '%s'} }", config.getToken()));
                }
                reloadWebView(view, null);
            }

            // These three methods carry no @Override; each keeps the single-Uri callback and opens
            // the same image chooser, ignoring the accept type and capture arguments.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true means the activity has taken the callback and must call it, which
                // onActivityResultAboveL or onResume does.
                return true;
            }
        });
        webView.loadUrl(url);
    }

    private static boolean isSameOrigin(String pageUrl, String baseUrl) {
        if (pageUrl == null || baseUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(baseUrl);
        return page.getHost() != null
                && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getScheme() != null
                && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getPort() == base.getPort();
    }

    /**
     * 注入并执行脚本，隐藏网页工具栏中的一个按钮
     */
    private void reloadWebView(WebView view, String url) {
        String javaScript;
        // fileType must be non-null, since this runs on every WebView event. Types starting with
        // "p" lose the third toolbar item (index 2) and all others lose the second (index 1).
        // The item is hidden, not removed, so the indexes stay and each repeat hides the same one.
        if (fileType.startsWith("p")) {
            javaScript = "javascript:function hideOther() {document.getElementsByClassName('tool-bar-item')[2].style.display='none';}";
        } else {
            javaScript = "javascript:function hideOther() {document.getElementsByClassName('tool-bar-item')[1].style.display='none';}";
        }
        // Runs as two separate loads: the first defines hideOther in the page and the second calls
        // it, so the second works only after the first has run in the same page.
        view.loadUrl(javaScript);
        view.loadUrl("javascript:hideOther();");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @SuppressLint("NewApi")
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * 保存本地
     */
    private void downloadCurrentFile() {
        WpsConfig appConfig = WpsNetClient.getAppConfig();
        if (TextUtils.isEmpty(fileId)) {
            showTipDialog("获取文件id异常，保存失败", 2000);
            return;
        }
        showLoadDialog();
        WpsNetClient.getInstance().getWpsService().getNewFile(appConfig.getToken(), fileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<ResultBase<WpsFileModel>, WpsFileModel>() {
                    @Override
                    public WpsFileModel apply(ResultBase<WpsFileModel> resultBase) throws Throwable {
                        if (resultBase.getStatus() == 10000) {
                            return resultBase.getData();
                        }
                        return null;
                    }
                })
                .flatMap(wpsFileModel -> Observable.create(emitter -> {
                    if (wpsFileModel == null) {
                        emitter.onError(new Exception("文件获取异常"));
                    } else {
                        // The local target is built by FileUtil from the download directory, the
                        // record's name and its download URL.
                        File file = FileUtil.creteFilePath(appConfig.getDownloadPath(), wpsFileModel.getName(), wpsFileModel.getDownloadUrl());
                        OssManager.getInstance().downloadWps(file.getAbsolutePath(),
                                wpsFileModel.getDownloadUrl(),
                                new OssDownloadListener() {
                                    @Override
                                    public void success(String filePath) {
                                        FileUtil.scan(filePath, EditActivity.this);
                                        emitter.onNext(file);
                                    }

                                    @Override
                                    public void failure(Exception e) {
                                        // The download listener's error becomes the stream's
                                        // error, so the subscriber below shows the failure tip and
                                        // hides the loader.
                                        emitter.onError(new Exception("上传异常" + e.getMessage()));
                                    }
                                });
                    }
                }))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    // Runs on the main thread because of the second observeOn, which also covers
                    // an item emitted from the OSS listener's thread.
                    @Override
                    public void onNext(Object file) {
                        hideLoadDialog();
                        showTipDialog("导出本地成功,路径：文件管理->excel_download", 2000);
                    }

                    @Override
                    public void onError(Throwable e) {
                        showTipDialog("导出本地失败", 2000);
                        Log.d(TAG, "downloadCurrentFile onError:" + e.getMessage());
                        hideLoadDialog();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * One loading dialog is built here and reused by every showLoadDialog and hideLoadDialog call.
     */
    private void initDialog() {
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
    }

    /**
     * Called from onDestroy; after it loadingDialog is null, which hideLoadDialog checks for.
     */
    private void destoryDialog() {
        loadingDialog.cancel();
        loadingDialog = null;
    }

    private void showLoadDialog() {
        loadingDialog.show();
    }

    /**
     * millis is passed to postDelayed: 2000 shows the tip for two seconds.
     */
    private void showTipDialog(String msg, long millis) {
        final QMUITipDialog tipDialog = new QMUITipDialog.Builder(this)
                .setTipWord(msg)
                .create();
        tipDialog.show();
        // Each tip is its own dialog, dismissed by the handler after the given delay.
        handler.postDelayed(tipDialog::dismiss, millis);
    }

    /**
     * The null check lets late callbacks run after destoryDialog has cleared the dialog.
     */
    private void hideLoadDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Asks the server for a new file built from templateId; showNewFile then loads it and switches
     * the mode to EDIT_REMOTE_FILE.
     */
    private void editTemplate() {
        showLoadDialog();
        WpsConfig appConfig = WpsNetClient.getAppConfig();
        showNewFile(WpsNetClient.getInstance().getWpsService()
                .newFileFromTemplate(appConfig.getToken(), templateId, AppConfigInfo.APPLICATION_ID, appConfig.get_w_env(), appConfig.get_w_platform()));
    }

    /**
     * The back icon goes through onBackPressed, so it shows the same exit confirmation as the
     * system back button.
     */
    private void initTopBar() {
        mTvRight.setOnClickListener(view -> {
            if (mode == PREVIEW_REMOTE_TEMPLATE) {
                editTemplate();
            } else {
                outPort();
            }
        });
        ivBack.setOnClickListener(view -> {
            onBackPressed();
        });
    }

    private void outPort() {
        showDownloadTipDialog();
    }

    /**
     * Export downloads the copy the server holds, so the message asks the user to save a version
     * in the page first; only 确定 starts downloadCurrentFile.
     */
    private void showDownloadTipDialog() {
        new QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("为确保您保存为最新版本，请先点击页面右上角“设置”按钮中的“保存版本”，再进行导出")
                .addAction("取消", (dialog, index) -> {
                    dialog.dismiss();
                })
                .addAction("确定", (dialog, index) -> {
                    dialog.dismiss();
                    downloadCurrentFile();
                }).show();

    }

    /**
     * Every chooser request, whatever type the page asked for, opens a system picker for openable
     * images and returns to onActivityResult under FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }
}
