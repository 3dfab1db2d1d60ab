/*
 * Lists the signed-in user's server-side documents of type "w" and lets each one be opened for
 * editing, shared or deleted. On every resume, loadWpsFile reads the local DAO on an io thread.
 * Only when that read returns nothing does it fetch the server list, retag each model's type from
 * its download URL, display the list and store it. showList rebuilds allList and its "w" subset
 * wList, and refresh pushes wList to the adapter and toggles the empty warning; the more-button
 * stores the tapped model in selectFileModel for the popup's share and delete actions.
 */
package com.fenvidor.word.ui.mime.main.fra;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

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
import com.fenvidor.word.databinding.FraMainThreeBinding;
import com.fenvidor.word.ui.adapter.FileItemAdapter;
import com.fenvidor.word.ui.mime.main.MainActivity;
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
import java.util.List;

public class ThreeMainFragment extends BaseFragment<FraMainThreeBinding, BasePresenter> {

    private FileItemAdapter fileAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Tracks which layout manager the recycler uses; false matches the linear manager installed in
     * initView, and each iv_list click flips it.
     */
    private boolean isGrid = false;
    private GridLayoutManager gridLayoutManager;

    /**
     * Every model last shown, including types other than "w"; deAdd keeps it in step with
     * deletions, though only wList ever reaches the adapter.
     */
    private List<WpsFileModel> allList = new ArrayList<>();
    /**
     * Subset of allList whose file type is "w"; this is the list the adapter displays and that
     * showWarn tests for emptiness.
     */
    private List<WpsFileModel> wList = new ArrayList<>();


    public static ThreeMainFragment newInstance() {
        return new ThreeMainFragment();
    }

    @Override
    public void initView() {

        // Service and DAO are fetched here and used later by delete, load and save, so they stay
        // null until initView runs.
        wpsNetService = WpsNetClient.getInstance().getWpsService();
        wpsFileModelDao = WpsFileModelDatabase.getInstance(mContext).wpsFileModelDao();

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Both adapter callbacks run their action only from VTBEventMgr's eventFinish callback, so
        // nothing happens if that callback is not invoked.
        fileAdapter = new FileItemAdapter(getActivity(), new FileItemAdapter.ItemOnSelectListener() {

            @Override
            public void onSelect(int position, final WpsFileModel fileModel) {
                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        editRemoteFile(fileModel);
                    }
                });

            }

            @Override
            public void onItemoMoreClickListener(int position, WpsFileModel fileModel, final View itemView) {
                // Stored before the event callback because the popup's share and delete actions
                // read this field rather than a parameter; it keeps its value after the menu
                // closes.
                selectFileModel = fileModel;

                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        showPopupMenu(itemView);
                    }
                });
            }
        });
        // Type 0 pairs with the linear manager; onClickCallback switches to type 1 together with
        // the grid manager.
        fileAdapter.setType(0);
        binding.recycler.setAdapter(fileAdapter);
        binding.recycler.setLayoutManager(linearLayoutManager);

        VTBEventMgr.getInstance().statEventBanner(getActivity(), binding.container);
    }

    @Override
    public void bindEvent() {
        binding.ivList.setOnClickListener(this);
    }


    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {
            case R.id.iv_list:
                isGrid = !isGrid;
                if (isGrid) {//切换到大kuang
                    binding.ivList.setImageResource(R.mipmap.ic_list_two);
                    fileAdapter.setType(1);
                    // The spacing decoration is added only when none exists, so repeated toggles
                    // never stack spacing; the list branch removes index 0, assuming it is this
                    // decoration.
                    if (binding.recycler.getItemDecorationCount() == 0) {
                        binding.recycler.addItemDecoration(new SpaceItemDecoration(12));
                    }
                    binding.recycler.setLayoutManager(gridLayoutManager);
                    // Rebinds every row so items pick up the adapter's new type.
                    fileAdapter.notifyDataSetChanged();
                } else {
                    binding.ivList.setImageResource(R.mipmap.ic_list_one);
                    fileAdapter.setType(0);
                    if (binding.recycler.getItemDecorationCount() > 0) {
                        binding.recycler.removeItemDecorationAt(0);
                    }
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    binding.recycler.setLayoutManager(linearLayoutManager);
                    fileAdapter.notifyDataSetChanged();
                }
                break;
        }
    }


    /**
     * Both callers pass wList, so only "w" files are ever displayed.
     */
    private void refresh(List<WpsFileModel> list) {
        fileAdapter.setData(list);

        showWarn(list);
    }

    private void showWarn(List<WpsFileModel> wpsFileModels) {

        // A null or empty list shows the warning text; any item hides it.
        if (wpsFileModels != null && wpsFileModels.size() > 0) {
            if (binding.tvWarn != null)
                binding.tvWarn.setVisibility(View.GONE);
        } else {
            if (binding.tvWarn != null)
                binding.tvWarn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Signed-out users are sent to LoginActivity. Signed-in users are asked for storage read and
     * write permissions, and only on grant are the WPS path setup, the token and id copy into
     * WpsNetClient's config, and the editor launch with file id and type performed. A denied
     * request does nothing further.
     */
    private void editRemoteFile(final WpsFileModel fileModel) {
        final UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();
        if (userInfoEntity != null) {

            XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(ThreeMainFragment.this, true,
                    true, "", "当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext),
                    new XXPermissionManager.PermissionListener() {
                        @Override
                        public void requestResult(boolean permissionSuccess) {
                            if(permissionSuccess) {
                                //请求成功回调:ture
                                FileManager.getInstance(mContext).initWpsInfo(mContext);

                                WpsNetClient.getAppConfig().setToken(userInfoEntity.getToken());
                                WpsNetClient.getAppConfig().setUserId(String.valueOf(userInfoEntity.getUserInfo().getId()));
                                EditActivity.editRemoteFile(getActivity(), String.valueOf(fileModel.getFileId()), fileModel.getFileType());
                            }
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * Model last targeted by the more-button; null until one is pressed, which is why the menu
     * actions check it.
     */
    private WpsFileModel selectFileModel;
    /**
     * Filled on an io thread by loadWpsFile's DAO query and read back on the main thread in
     * onNext; observeOn orders the write before the read.
     */
    private List<WpsFileModel> list;
    private WpsNetService wpsNetService;
    private WpsFileModelDao wpsFileModelDao;

    /**
     * Anchors the wps_file_more menu at the pressed item view; every click returns true to consume
     * it, unhandled ids included.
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
                    case R.id.menu_shared_qq:
                        sharedFileToOtherApp();
                        break;
                    case R.id.menu_delete_excel_file:
                        if (selectFileModel != null) {
                            deleteFile(selectFileModel);
                        }
                        break;
                }

                return true;
            }
        });

    }

    public void sharedFileToOtherApp() {
        if (selectFileModel != null) {
            shareFileToOtherAPP(selectFileModel);
        }
    }

    /**
     * Shares the local copy when its path is set and the file exists; an empty path or a missing
     * file falls back to downloading first.
     */
    private void shareFileToOtherAPP(final WpsFileModel fileModel) {
        if (!StringUtils.isEmpty(fileModel.getLocal_file_path())) {
            File file = new File(fileModel.getLocal_file_path());
            if (file.exists()) {
                shareFileToOtherApp(fileModel.getLocal_file_path());
            } else {
                downloadFileToShare(fileModel);
            }
        } else {
            downloadFileToShare(fileModel);
        }

    }


    public void shareFileToOtherApp(String filePath) {
        // Hands the path to VtbShareUtils together with a fixed FileProvider authority string.
        VtbShareUtils.shareFile(mContext, "com.wdhpqvz.vtbu.fileProvider", filePath);
    }

    private void downloadFileToShare(final WpsFileModel fileModel) {
        // initWpsInfo is called before reading the download directory, as editRemoteFile also does
        // before opening the editor; the target is that directory plus the model's name.
        FileManager.getInstance(mContext).initWpsInfo(mContext);
        String path = FileManager.getInstance(mContext).getWps_down_load_path() + fileModel.getName();
        showLoadingDialog();
        // The type letter picks the suffix rule: "w" word, "s" excel, "p" ppt, and any other
        // value, null included, falls back to word. For example, a model named report with type
        // "s" passes "excel" and directory-plus-report to getModeEndsWith.
        if ("w".equals(fileModel.getFileType())) {
            path = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.word.name(), path);
        } else if ("s".equals(fileModel.getFileType())) {
            path = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.excel.name(), path);
        } else if ("p".equals(fileModel.getFileType())) {
            path = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.ppt.name(), path);
        } else {
            path = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.word.name(), path);
        }

        LogUtil.e("----------------", path + "========" + fileModel.getDownloadUrl());

        // Both listener callbacks post to the UI thread through the hosting activity before
        // touching the dialog or sharing; success shares the path the downloader reports, which
        // need not be the one computed above.
        OssManager.getInstance().downloadWps(path, fileModel.getDownloadUrl(), new OssDownloadListener() {
            @Override
            public void success(final String filePath) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        shareFileToOtherApp(filePath);

                    }
                });

            }

            @Override
            public void failure(Exception e) {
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
     * Deletes on the server first and touches the local DB and lists only after status 10000; any
     * other status toasts the server message, an error toasts the exception message, and without a
     * signed-in user it returns silently.
     */
    void deleteFile(final WpsFileModel fileModel){

        final UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();
        if(userInfoEntity==null){
            return;
        }
        wpsNetService.deleteFile(userInfoEntity.getToken(), String.valueOf(fileModel.getFileId())).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ResultBase<Object>>() {
                    // The loading dialog appears at subscription, before the request, and is
                    // hidden in onNext or onError.
                    public void onSubscribe(Disposable disposable) {
                        showLoadingDialog();
                    }

                    public void onNext(ResultBase<Object> objectResultBase) {
                        hideLoadingDialog();
                        LogUtil.e("----------------------", new Gson().toJson(objectResultBase));
                        if(objectResultBase.getStatus() == 10000){
                            // The success toast appears as soon as the local removal is scheduled,
                            // before it finishes on the io thread.
                            deleteFileFromDB(fileModel);
                            ToastUtils.showShort("文件删除成功");
                        }else{
                            ToastUtils.showShort(objectResultBase.getMsg());
                        }
                    }

                    public void onError(Throwable throwable) {
                        hideLoadingDialog();
                        ToastUtils.showShort(throwable.getMessage());
                    }

                    public void onComplete() {

                    }
                });
    }


    //删除数据库中的文件
    private void deleteFileFromDB(final WpsFileModel fileModel) {
        // just(1) is a one-shot trigger: the DAO delete runs in doOnNext on an io thread, and the
        // emitted value is ignored when onNext returns to the main thread to update the lists. A
        // DAO failure lands in the empty onError, so the lists keep the model.
        Observable
                .just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        wpsFileModelDao.delete(fileModel);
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
                        deleteFileFromDBSuccess(fileModel);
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
     * Removes the model from the in-memory lists and notifies the host through reOne; mContext
     * must be a MainActivity or the cast throws ClassCastException.
     */
    public void deleteFileFromDBSuccess(WpsFileModel fileModel){
        deAdd(fileModel,false);
        ((MainActivity)mContext).reOne();
    }

    /**
     * Adds or removes in both lists, but wList changes and a refresh happen only for type "w", so
     * removing another type updates allList alone with nothing redrawn. Removal uses List.remove,
     * which matches by equals.
     */
    private void deAdd(WpsFileModel model, boolean isAdd){


        if ("w".equals(model.getFileType())) {
            if (isAdd) {
                wList.add(model);
            } else {
                wList.remove(model);
            }
            refresh(wList);
        }

        if (isAdd) {
            allList.add(model);
        } else {
            allList.remove(model);
        }
    }

    /**
     * Replaces both lists: null or empty input leaves them empty, otherwise allList copies every
     * model and wList keeps those typed "w", so types w, s, w yield two rows. The adapter is
     * refreshed even when empty so the warning shows.
     */
    private void showList(List<WpsFileModel> list) {
        allList.clear();
        wList.clear();

        if (list != null && list.size() > 0) {

            allList.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                WpsFileModel model = list.get(i);
                if ("w".equals(model.getFileType())) {
                    wList.add(model);
                }
            }

        }
        refresh(wList);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so returning from the editor or login re-reads the local store.
        loadWpsFile();

        VTBEventMgr.getInstance().statEventTab(getActivity(), EventStatConstant.PAGE_TAB3);
    }

    public void loadWpsFile() {

        // Signed out: shows an empty list and the warning without touching the DB or network.
        if (UserInfoUtils.getInstance().getUserInfoEntity() == null) {
            showWpsFileInfo(new ArrayList<>());
            return;
        }
        Observable
                .just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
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
                        // The server is asked only when the local query gave null or no rows, so
                        // rows already saved are never refreshed from the server here.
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

    public void showWpsFileInfo(List<WpsFileModel> list) {
        showList(list);
    }

    private void loadWpsFileFromServer() {
        UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();

        // Assumes a signed-in user; its only caller runs after loadWpsFile found one.
        wpsNetService.getUserFileList(userInfoEntity.getToken()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<ResultBase<List<WpsFileModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(ResultBase<List<WpsFileModel>> listResult) {
                        hideLoadingDialog();
                        // On status 10000 the list is retagged, shown first and then saved; other
                        // statuses toast the server message and leave the display unchanged.
                        if (listResult.getStatus()==10000) {
                            List<WpsFileModel> dataList = listResult.getData();

                            List<WpsFileModel> showList = filterFileWithType(dataList);

                            showWpsFileInfo(showList);
                            saveModelToDB(showList);
                        }else{
                            ToastUtils.showShort(listResult.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        ToastUtils.showShort(e.getMessage());
                    }

                    public void onComplete() {

                    }
                });

    }

    /**
     * Drops nothing: each model's fileType is overwritten with the type VTBStringUtils derives
     * from its download URL, and the same objects are returned in a new list in their original
     * order. That retagged type decides which rows pass the "w" filter in showList.
     */
    private List<WpsFileModel> filterFileWithType(List<WpsFileModel> lists) {

        List<WpsFileModel> modelList = new ArrayList<>();
        for (WpsFileModel wpsFileModel : lists) {
            wpsFileModel.setFileType(VTBStringUtils.getModelType(wpsFileModel.getDownloadUrl()));
            modelList.add(wpsFileModel);
        }

        return modelList;
    }

    /**
     * Inserts the list on an io thread after it is already displayed; the result and any error are
     * ignored.
     */
    private void saveModelToDB(final List<WpsFileModel> modelList) {
        Observable
                .just(1)
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        wpsFileModelDao.insert(modelList);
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
    public int onSetLayoutId() {
        return R.layout.fra_main_three;
    }
}
