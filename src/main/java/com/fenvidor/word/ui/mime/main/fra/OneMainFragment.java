/*
 * Shows the signed-in user's document list on a main tab. It reads the list from a local database
 * first and asks the server only when the database returns nothing, and loads keep only entries
 * whose file type is "w". Tapping a row opens that file remotely in the editor, and a row's
 * more-button pops up a menu to delete the file (on the server first, then locally) or to share
 * it, downloading a copy when none is stored locally. The create button asks for storage
 * permission, then launches the editor for a new file, whose result triggers a server fetch of
 * that file's details. fileList is the one list handed to the adapter, and every change to it goes
 * through setData, which sorts newest first and toggles the empty-state warning.
 */
package com.fenvidor.word.ui.mime.main.fra;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.viterbi.basecore.EventStatConstant;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.utils.LogUtil;
import com.viterbi.common.utils.ToastUtils;
import com.viterbi.common.utils.VtbShareUtils;
import com.viterbi.common.utils.XXPermissionManager;
import com.viterbibi.module_user.activity.login.LoginActivity;
import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;
import com.fendanex.network.dao.WpsFileModelDao;
import com.fendanex.network.dao.WpsFileModelDatabase;
import com.fendanex.network.data.WpsNetService;
import com.fendanex.network.data.entity.ResultBase;
import com.fendanex.network.data.entity.WpsFileModel;
import com.fendanex.network.data.net.WpsNetClient;
import com.fendanex.network.oss.OssDownloadListener;
import com.fendanex.network.oss.OssManager;
import com.fendanex.network.ui.EditActivity;
import com.fenvidor.word.R;
import com.fenvidor.word.common.App;
import com.fenvidor.word.databinding.FraMainOneBinding;
import com.fenvidor.word.ui.adapter.FileItemAdapter;
import com.fenvidor.word.ui.mime.main.MainActivity;
import com.fenvidor.word.ui.mime.search.SearchActivity;
import com.fenvidor.word.ui.mime.template.TemplateActivity;
import com.fenvidor.word.utils.FileManager;
import com.fenvidor.word.utils.VTBStringUtils;
import com.fenvidor.word.widget.view.SpaceItemDecoration;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * bindEvent registers the fragment itself as the click listener for the four views that
 * onClickCallback switches on; the layout comes from onSetLayoutId.
 */
public class OneMainFragment extends BaseFragment<FraMainOneBinding, BasePresenter> {
    /**
     * Starts false, matching the linear layout manager and adapter type 0 set in initView; only
     * the iv_list button flips it.
     */
    private boolean isGrid = false;

    /**
     * Takes no arguments, so the fragment carries no Bundle state of its own.
     */
    public static OneMainFragment newInstance() {
        return new OneMainFragment();
    }

    private WpsNetService wpsNetService;
    /**
     * Written by queryAll on the io thread in loadWpsFile and read only in that chain's onNext,
     * which observeOn moves to the main thread after the write.
     */
    private List<WpsFileModel> list;
    private WpsFileModelDao wpsFileModelDao;

    /**
     * Read only in onResume; the create button sets it true just before start() runs the
     * permission and editor flow.
     */
    private boolean isCreate = false;

    /**
     * Both managers are built once in initView so the grid and list toggle reuses the same
     * instances instead of allocating new ones.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;


    /**
     * Holds the adapter together with fileList, the only list ever passed to it; showList,
     * updateWpsFile and deAdd all change fileList and then call setData.
     */
    private FileItemAdapter fileAdapter;
    private List<WpsFileModel> fileList;
    /**
     * The row whose more-button was tapped last; the popup's delete and share actions act on this
     * model, not on the view that opened the menu.
     */
    private WpsFileModel selectFileModel;

    @Override
    public void initView() {
        // Created before any load can run, so showList and updateWpsFile always have a list to
        // clear or append to.
        fileList = new ArrayList<WpsFileModel>();
        wpsNetService = WpsNetClient.getInstance().getWpsService();
        wpsFileModelDao = WpsFileModelDatabase.getInstance(mContext).wpsFileModelDao();

        // Span count 2 gives the two-column grid used when isGrid is true.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        (fileAdapter = new FileItemAdapter(getActivity(), new FileItemAdapter.ItemOnSelectListener() {
            @Override
            public void onSelect(int position, WpsFileModel fileModel) {
                // Opening a row waits for the statistics callback; editRemoteFile runs only inside
                // eventFinish.
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        editRemoteFile(fileModel);
                    }
                });

            }

            @Override
            public void onItemoMoreClickListener(int position, WpsFileModel fileModel, View v) {
                // Set before the statistics call so that when the menu appears, its actions
                // already point at the tapped row.
                selectFileModel = fileModel;
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        showPopupMenu(v);
                    }
                });

            }
        })).setType(0);
        // Starts in list mode: adapter type 0 set above and the linear manager here agree with
        // isGrid being false.
        binding.recycler.setAdapter(fileAdapter);
        binding.recycler.setLayoutManager(linearLayoutManager);

        //信息流
        VTBEventMgr.getInstance().statEventExpress(getActivity(), binding.container5);
        //banner
        VTBEventMgr.getInstance().statEventBanner(getActivity(), binding.container);

    }

    @Override
    public void bindEvent() {

        binding.ivSearch.setOnClickListener(this);
        binding.conMuban.setOnClickListener(this);
        binding.conCreate.setOnClickListener(this);
        binding.ivList.setOnClickListener(this);

    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_one;
    }

    @Override
    public void onClickCallback(View view) {
        // Each branch besides iv_list leaves this screen, and all except con_create clear isCreate
        // so the list reloads on return.
        switch (view.getId()) {
            case R.id.iv_search:
                isCreate = false;

                Bundle bundle = new Bundle();
                // Search receives the word type's enum name under the "type" key, the same key
                // startTemplate uses.
                bundle.putString("type", WpsFileModel.WpsFileType.word.name());
                skipAct(SearchActivity.class, bundle);

                break;
            case R.id.con_muban:

                // The template screen opens only after the statistics callback fires; isCreate is
                // cleared there too.
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        isCreate = false;
                        startTemplate(WpsFileModel.WpsFileType.word.name());
                    }
                });
                break;
            case R.id.con_create:
                //打开创建页面
                isCreate = true;
                // "w" is the same type code showList keeps, so a newly created file matches the
                // list's filter.
                start("w");
                break;
            case R.id.iv_list:
                //列表切换
                isGrid = !isGrid;
                // isGrid true means a 2-column grid and false means a vertical list. The adapter
                // type, the icon and the layout manager must change together.
                if (isGrid) {
                    binding.ivList.setImageResource(R.mipmap.ic_list_two);
                    //列表切换
                    fileAdapter.setType(1);
                    // 间距只添加一次，避免重复切换时叠加
                    if (binding.recycler.getItemDecorationCount() == 0) {
                        // The spacing is for the grid only: switching back to the list removes it.
                        binding.recycler.addItemDecoration(new SpaceItemDecoration(12));
                    }
                    binding.recycler.setLayoutManager(gridLayoutManager);
                    fileAdapter.notifyDataSetChanged();
                } else {
                    binding.ivList.setImageResource(R.mipmap.ic_list_one);
                    fileAdapter.setType(0);
                    // Index 0 is the spacing decoration added in the grid branch, the only
                    // decoration this fragment adds.
                    if (binding.recycler.getItemDecorationCount() > 0) {
                        binding.recycler.removeItemDecorationAt(0);
                    }
                    linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                    binding.recycler.setLayoutManager(linearLayoutManager);
                    fileAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * Requests write and read storage permission behind a confirm prompt; on denial nothing
     * happens and isCreate stays true. On grant it sets up file paths and the app's initTBS, then
     * creates a file when a user entity exists or, after the statistics callback, opens the
     * sign-in screen.
     */
    private void start(String fileType) {
        XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this, true, true,
                "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                    @Override
                    public void requestResult(boolean isOk) {
                        if (isOk) {
                            FileManager.getInstance(mContext).initWpsInfo(mContext);
                            App.getApp().initTBS();

                            UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();
                            // A null entity is treated as signed out across this fragment; every
                            // network call here needs its token.
                            if (userInfoEntity != null){
                                //已经登陆
                                createFile(userInfoEntity.getToken(), userInfoEntity.getUserInfo().getId(), fileType);
                            }else {
                                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                                    @Override
                                    public void eventFinish() {
                                        isCreate = false;
                                        Intent intent = new Intent(mContext, LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }


                        }
                    }
                }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");

    }

    /**
     * Copies the token and the user id, as a string, into the shared WpsNetClient config before
     * the editor starts, so the editor's requests run with this user's credentials.
     */
    private void createFile(String token, int user_id, String fileType) {
        WpsNetClient.getAppConfig().setToken(token);
        WpsNetClient.getAppConfig().setUserId(String.valueOf(user_id));
        createWpsFile(fileType);
    }


    /**
     * Registered at field initialization because AndroidX requires result launchers to be
     * registered before the fragment is created. On RESULT_OK with data, code 0 fetches the
     * returned file's details; any other code, including the default -1 when the extra is missing,
     * clears the stored user info.
     */
    private ActivityResultLauncher launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {
            isCreate = false;
            if (o.getResultCode() == Activity.RESULT_OK && o.getData() != null) {
                //判断用户是否登录
                int code = o.getData().getIntExtra("code", -1);
                if (code == 0) {
                    //登录
                    isCreate = false;

                    WpsFileModel wpsFileModel = (WpsFileModel) o.getData().getSerializableExtra("wpsFileModel");
                    if (wpsFileModel != null) {
                        updateModelInfo(wpsFileModel);
                    }

                } else {
                    //没登录
                    UserInfoUtils.getInstance().setUserInfoEntity(null);
                }
            }
        }
    });

    /**
     * Launches the editor in NEW_FILE mode through launcher, so its result comes back to the
     * callback above rather than to onActivityResult.
     */
    private void createWpsFile(String fileType) {
        Intent intent = new Intent(mContext, EditActivity.class);
        intent.putExtra("fileType", fileType);
        intent.putExtra("mode", EditActivity.NEW_FILE);
        launcher.launch(intent);
    }

    /**
     * Appends without the "w" filter showList applies, then re-sorts through setData; a null model
     * is ignored.
     */
    public void updateWpsFile(WpsFileModel wpsFileModel) {
        if (wpsFileModel != null) {
            fileList.add(wpsFileModel);
            setData(fileList);
        }
    }

    /**
     * 更新model信息
     *
     * @param model
     */
    public void updateModelInfo(WpsFileModel model) {
        //查询这个model详细信息

        UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();
        // Without a signed-in user the fetch is skipped entirely and the list keeps its current
        // contents.
        if (userInfoEntity == null) return;

        wpsNetService.getNewFile(userInfoEntity.getToken(), String.valueOf(model.getFileId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<WpsFileModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultBase<WpsFileModel> wpsFileModelResultBase) {
                        // Only status 10000 takes the success branch; any other status shows the
                        // server's message and leaves the list unchanged.
                        if (wpsFileModelResultBase.getStatus() == 10000) {

                            WpsFileModel data = wpsFileModelResultBase.getData();
                            // The type is derived from the download URL, the same way
                            // filterFileWithType tags server lists, so stored and listed entries
                            // carry the same codes.
                            data.setFileType(VTBStringUtils.getModelType(data.getDownloadUrl()));
                            //更新数据库
                            updateFileToDB(data);
                            updateWpsFile(data);
                        } else {
                            ToastUtils.showShort(wpsFileModelResultBase.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 更新model数据
     *
     * @param model
     */
    private void updateFileToDB(WpsFileModel model) {

        // just(1) is only a trigger to run the insert on the io thread; onError is empty, so a
        // failed insert is dropped without any message.
        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        wpsFileModelDao.insert(model);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();

        // isCreate is set only by the create button and stays true until a search, a template pick,
        // the sign-in screen or the editor's result resets it. While it is true, returning to this
        // screen does not reload the list.
        if (!isCreate) {
            loadWpsFile();
        }

        // Reported on every resume, independent of isCreate.
        VTBEventMgr.getInstance().statEventTab(getActivity(), EventStatConstant.PAGE_TAB1);
    }

    /**
     * 加载列表
     */

    public void loadWpsFile() {
        // Signed out, an empty list is shown, which clears fileList and makes the warning visible.
        // Signed in, the database is read first; for example, on a fresh install the query returns
        // nothing, the server list is fetched and saved, and the next resume reads it locally.
        UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();

        if (userInfoEntity == null) {
            showWpsFileInfo(new ArrayList<>());
            return;
        }


        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ii) {
                        list = wpsFileModelDao.queryAll();

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // A null or empty query result falls through to the server fetch; any
                        // stored row at all, even of another type, keeps the load local.
                        if (list != null && list.size() > 0) {
                            showWpsFileInfo(list);
                        } else {
                            loadWpsFileFromServer();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * 加载服务器 的数据
     */
    private void loadWpsFileFromServer() {

        // Reached only from loadWpsFile after its signed-in check has passed.
        UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();

        wpsNetService.getUserFileList(userInfoEntity.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<List<WpsFileModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading dialog opens on subscribe and is hidden in both onNext and
                        // onError, so either outcome closes it.
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(ResultBase<List<WpsFileModel>> listResult) {
                        hideLoadingDialog();
                        if (listResult.getStatus() == 10000) {
                            List<WpsFileModel> wpsFileModelList = listResult.getData();
                            // Every model is tagged and saved to the database, including types
                            // showList then hides, so the database keeps the full server list.
                            List<WpsFileModel> wpsFileModels = filterFileWithType(wpsFileModelList);
                            showWpsFileInfo(wpsFileModels);
                            //插入wpsFile 到数据库中
                            saveModelToDB(wpsFileModels);
                        } else {
                            ToastUtils.showShort(listResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        ToastUtils.showShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Keeps every model: it sets each one's file type from its download URL, changing the passed
     * objects, and returns them in a new list in the same order.
     */
    private List<WpsFileModel> filterFileWithType(List<WpsFileModel> wpsFileModelList) {
        //根据文件类型，进行分类
        List<WpsFileModel> list = new ArrayList<>();
        for (WpsFileModel model : wpsFileModelList) {
            model.setFileType(VTBStringUtils.getModelType(model.getDownloadUrl()));
            list.add(model);
        }
        return list;
    }

    /**
     * Bulk insert on the io thread with an empty observer; failures are silent, as in
     * updateFileToDB.
     */
    private void saveModelToDB(List<WpsFileModel> modelList) {
        //保存到本地数据库
        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer ii) {
                        wpsFileModelDao.insert(modelList);
                    }
                })
                .subscribeOn(Schedulers.io()) // 新开启的子线程
                .observeOn(AndroidSchedulers.mainThread()) // 观察到主线程
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Public entry for replacing the visible list; it delegates straight to showList.
     */
    public void showWpsFileInfo(List<WpsFileModel> wpsFileModels) {
        //显示那些内容
        showList(wpsFileModels);
    }

    private void showList(List<WpsFileModel> wpsFileModels) {
        //显示列表
        fileList.clear();
        // fileList is cleared first, so null or empty input leaves an empty list. For input typed
        // "w", "s", "w", two entries remain.
        if (wpsFileModels != null && wpsFileModels.size() > 0) {
            for (int i = 0; i < wpsFileModels.size(); i++) {
                WpsFileModel wpsFileModel = wpsFileModels.get(i);

                if ("w".equals(wpsFileModel.getFileType())) {
                    fileList.add(wpsFileModel);
                }
            }
        }
        setData(fileList);
    }

    /**
     * Opens the template screen with the given type string under the "type" key.
     */
    private void startTemplate(String type) {


        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        skipAct(TemplateActivity.class, bundle);
    }

    private void editRemoteFile(WpsFileModel wpsFileModel) {

        //检测用户是否登录

        UserInfoEntity userInfo = UserInfoUtils.getInstance().getUserInfoEntity();
        // Signed out, it opens sign-in immediately with no statistics callback and no permission
        // prompt. Signed in, after storage permission is granted it sets up file paths, copies the
        // token and id into the client config, and opens the editor with the file id as a string
        // and the model's type.
        if (userInfo != null) {
            //权限相关
            XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(this, true, true,
                    "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext), new XXPermissionManager.PermissionListener() {
                        @Override
                        public void requestResult(boolean isOk) {

                            //进行权限判断
                            if (isOk) {
                                FileManager.getInstance(mContext).initWpsInfo(mContext);
                                WpsNetClient.getAppConfig().setToken(userInfo.getToken());
                                WpsNetClient.getAppConfig().setUserId(String.valueOf(userInfo.getUserInfo().getId()));
                                EditActivity.editRemoteFile(getActivity(), String.valueOf(wpsFileModel.getFileId()), wpsFileModel.getFileType());
                            }
                        }
                    }, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");

        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * The click listener is attached right after show(), before the user can tap an item, and it
     * returns true for every item, so no selection passes to other handlers.
     */
    private void showPopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.wps_file_more, popupMenu.getMenu());
        popupMenu.show();

        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Deletion reads selectFileModel, the row stored when the more-button was
                    // tapped, not a value captured here.
                    case R.id.menu_delete_excel_file:
                        if (selectFileModel != null) {
                            deleteFile(selectFileModel);
                        }
                        break;
                    case R.id.menu_shared_qq:
                        sharedFileToOtherApp();
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Public entry for sharing; a null selection does nothing.
     */
    public void sharedFileToOtherApp() {

        if (selectFileModel != null) {
            shareFileToOtherAPP(selectFileModel);
        }
    }

    /**
     * An existing local file is shared directly; an empty path, or a path whose file no longer
     * exists, both lead to downloading a fresh copy first.
     */
    private void shareFileToOtherAPP(WpsFileModel wpsFileModel) {
        //检测是否有本地文件地址
        if (!StringUtils.isEmpty(wpsFileModel.getLocal_file_path())) {
            //判断文件是否存在
            File file = new File(wpsFileModel.getLocal_file_path());
            if (file.exists()) {
                shareFileToOtherApp(wpsFileModel.getLocal_file_path());
            } else {
                //文件清理掉了
                downloadFileToShare(wpsFileModel);
            }
        } else {
            downloadFileToShare(wpsFileModel);
        }
    }

    /**
     * 分享文件到其他应用
     *
     * @param filePath
     */

    public void shareFileToOtherApp(String filePath) {
        // Shares through the file provider authority given here, so the path must sit where that
        // provider can serve it.
        VtbShareUtils.shareFile(mContext, "com.wdhpqvz.vtbu.fileProvider", filePath);
    }


    /**
     * Builds the target from the download directory plus the model's name, then lets
     * getModeEndsWith apply the type's suffix: "w" uses word, "s" excel, "p" ppt, and any other
     * code falls back to word.
     */
    private void downloadFileToShare(WpsFileModel wpsFileModel) {
        //下载文件到手机本地
        FileManager.getInstance(mContext).initWpsInfo(mContext);
        String file_down_load_path = FileManager.getInstance(mContext).getWps_down_load_path() + wpsFileModel.getName();
        showLoadingDialog();

        String result;

        if ("w".equals(wpsFileModel.getFileType())) {
            result = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.word.name(), file_down_load_path);
        } else if ("s".equals(wpsFileModel.getFileType())) {
            result = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.excel.name(), file_down_load_path);
        } else if ("p".equals(wpsFileModel.getFileType())) {
            result = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.ppt.name(), file_down_load_path);
        }else {
            result = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.word.name(), file_down_load_path);
        }

        LogUtil.e("----------------", result + "========" + wpsFileModel.getDownloadUrl());

        OssManager.getInstance().downloadWps(result, wpsFileModel.getDownloadUrl(), new OssDownloadListener() {
            @Override
            public void success(String filePath) {
                // The download callbacks use runOnUiThread before touching the dialog or toasting,
                // since they are not assumed to run on the main thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        shareFileToOtherApp(filePath);

                    }
                });
            }


            @Override
            public void failure(Exception exception) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        ToastUtils.showShort("加载文件失败");
                    }
                });
            }
        });

    }

    /**
     * 从服务器删除
     */

    void deleteFile(WpsFileModel fileModel) {
        // Server first: only status 10000 goes on to delete the local row, so a failed server call
        // leaves both the database and the list untouched. Signed out, nothing happens.
        UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();
        if (userInfoEntity == null) return;

        wpsNetService.deleteFile(userInfoEntity.getToken(), String.valueOf(fileModel.getFileId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(ResultBase<Object> objectResultBase) {
                        hideLoadingDialog();
                        LogUtil.e("----------------------", new Gson().toJson(objectResultBase));
                        if (objectResultBase.getStatus() == 10000) {
                            deleteFileFromDB(fileModel);
                            ToastUtils.showShort("文件删除成功");

                        } else {
                            ToastUtils.showShort(objectResultBase.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        ToastUtils.showShort(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The list entry is removed only from onNext, after the delete has run on the io thread; if
     * the delete throws, the empty onError leaves the row visible.
     */
    private void deleteFileFromDB(WpsFileModel model) {
        // 删除

        Observable.just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        wpsFileModelDao.delete(model);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        deleteFileFromDBSuccess(model);


                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void deleteFileFromDBSuccess(WpsFileModel model) {
        // Removes the row from fileList and calls reTwo on the host, so the hosting activity must
        // be a MainActivity or the cast throws.
        deAdd(model, false);
        ((MainActivity) mContext).reTwo();


    }

    /**
     * Appends when isAdd is true and removes otherwise; either way the list is re-sorted and
     * pushed to the adapter.
     */
    private void deAdd(WpsFileModel fileModel, boolean isAdd) {

        if (isAdd) {
            fileList.add(fileModel);
        } else {
            fileList.remove(fileModel);
        }

        setData(fileList);
    }

    private void showWarn(List<WpsFileModel> wpsFileModels) {
        // The warning shows exactly when the list is null or empty, and the null checks skip it
        // when the binding has no tvWarn.
        if (wpsFileModels != null && wpsFileModels.size() > 0) {

            if (binding.tvWarn != null) {
                binding.tvWarn.setVisibility(View.GONE);
            }

        } else {
            if (binding.tvWarn != null) {
                binding.tvWarn.setVisibility(View.VISIBLE);

            }
        }
    }

    private void setData(List<WpsFileModel> wpsFileModels) {
        // Sorts the passed list in place, newest createTime first: times 5, 9 and 7 become 9, 7,
        // 5. Equal times return 0, and Collections.sort is stable, so ties keep their earlier
        // order.
        Collections.sort(wpsFileModels, new Comparator<WpsFileModel>() {
            @Override
            public int compare(WpsFileModel o1, WpsFileModel o2) {
                if (o2.getCreateTime() > o1.getCreateTime()) {
                    return 1;
                }
                if (o2.getCreateTime() == o1.getCreateTime()) {
                    return 0;
                }
                return -1;
            }
        });
        // The same list object, now sorted, goes to the adapter before the warning is updated from
        // it.
        fileAdapter.setData(wpsFileModels);
        showWarn(wpsFileModels);
    }

}
