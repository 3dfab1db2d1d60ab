/*
 * Shows a list of remote document records in a vertical RecyclerView, newest first, and lets the
 * user open, share or delete each one. Tapping a row asks for storage permission and opens the
 * editor with the logged-in user's token. A row's more button stores the record in selectFileModel
 * and opens a popup menu whose actions read that field. Sharing uses the local copy if it still
 * exists and otherwise downloads it first. Deleting calls the server, then the local DAO, then
 * removes the record from fileList and re-renders through setData, so initView must run before
 * setData.
 */
package com.fenvidor.word.ui.mime.search;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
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
import com.fenvidor.word.databinding.FraSearchFileBinding;
import com.fenvidor.word.ui.adapter.FileItemAdapter;
import com.fenvidor.word.utils.FileManager;
import com.fenvidor.word.utils.VTBStringUtils;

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

public class FileFragment extends BaseFragment<FraSearchFileBinding, BasePresenter> {

    public static FileFragment newInstance() {
        return new FileFragment();
    }
    private FileItemAdapter fileAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Working copy of the shown records. setData refills it from outside lists and deAdd edits it
     * in place, so every re-render after a delete is built from it.
     */
    private List<WpsFileModel> fileList;
    private WpsNetService wpsNetService;
    private WpsFileModelDao wpsFileModelDao;
    /**
     * Record whose more button was tapped last. It is set before the popup shows and read by the
     * share and delete actions, so it stays set after the menu closes.
     */
    private WpsFileModel selectFileModel;

    @Override
    public void initView() {
        // Created here, before any setData call, because setData clears and fills this list.
        fileList = new ArrayList<>();
        //请求网络数据源
        wpsNetService = WpsNetClient.getInstance().getWpsService();
        // DAO used on the IO scheduler by deleteFileFromDB.
        wpsFileModelDao = WpsFileModelDatabase.getInstance(mContext).wpsFileModelDao();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        fileAdapter = new FileItemAdapter(getActivity(), new FileItemAdapter.ItemOnSelectListener() {
            @Override
            public void onSelect(int position, WpsFileModel data) {
                editRemoteFile(data);
            }

            @Override
            public void onItemoMoreClickListener(int position, WpsFileModel data, View view) {
                // Stored first, because the menu actions take no argument and need to know which
                // record they act on.
                FileFragment.this.selectFileModel = data;
                showPopupMenu(view);
            }
        });
        fileAdapter.setType(0);
        binding.recycler.setAdapter(fileAdapter);
        binding.recycler.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void bindEvent() {

    }

    @Override
    public void onClickCallback(View v) {

    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_search_file;
    }

    public void setData(List<WpsFileModel> list){
        // Kept in fileList, which deAdd edits: otherwise a delete would show an empty list.
        if (list != fileList) {
            fileList.clear();
            fileList.addAll(list);
        }
        // Sorts the passed list in place; when the caller passes fileList, the working copy is
        // reordered too. Example: create times 5, 9, 7 come out as 9, 7, 5. Equal times return 0,
        // and since Collections.sort is stable those records keep their relative order.
        Collections.sort(list, new Comparator<WpsFileModel>() {
            @Override
            public int compare(WpsFileModel o1, WpsFileModel o2) {
                //按创建时间降序
                if (o2.getCreateTime() > o1.getCreateTime()) {
                    return 1;
                }
                else if (o2.getCreateTime() == o1.getCreateTime()) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
        });

        fileAdapter.setData(list);
        // The empty-list warning is updated from the same list the adapter now shows.
        showWarn(list);
    }

    /**
     * 编辑远程文件
     */
    private void editRemoteFile(WpsFileModel fileModel) {
        // A null user means nobody is logged in, so the login screen opens instead of the editor.
        UserInfoEntity userInfo = UserInfoUtils.getInstance().getUserInfoEntity();
        if(userInfo != null) {
            XXPermissionManager.requestPersmissionsOnConfirmPopupPrompt(FileFragment.this, true, true,"","当前功能需要使用存储权限,点击确定获取", true, VTBStringUtils.getPersmissionsPrompt(mContext)
                    , new XXPermissionManager.PermissionListener() {
                        @Override
                        public void requestResult(boolean isResult) {
                            // If permission is refused, nothing else happens.
                            if(isResult) {
                                FileManager.getInstance(mContext).initWpsInfo(mContext);
                                //进入编辑界面
                                WpsNetClient.getAppConfig().setToken(userInfo.getToken());
                                WpsNetClient.getAppConfig().setUserId(String.valueOf(userInfo.getUserInfo().getId()));
                                EditActivity.editRemoteFile(getActivity(), String.valueOf(fileModel.getFileId()), fileModel.getFileType());
                            }
                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * 显示弹出菜单
     */
    private void showPopupMenu(View mainMore) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), mainMore);
        popupMenu.getMenuInflater()
                .inflate(R.menu.wps_file_more, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for every item, so the click counts as handled even for unknown
                // ids.
                switch (item.getItemId()) {
                    case R.id.menu_shared_qq:
                        sharedFileToOtherApp();
                        break;
                    case R.id.menu_delete_excel_file:
                        // Guards against the menu firing with no record stored.
                        if(selectFileModel != null) {
                            deleteFile(selectFileModel);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 分享到其他软件
     */
    public void sharedFileToOtherApp() {
        if(selectFileModel != null) {
            shareFileToOtherAPP(selectFileModel);
        }
    }


    /**
     * 分享文件到其他APP
     */
    private void shareFileToOtherAPP(WpsFileModel wpsFileModel) {
        // The stored path is used only when it is non-empty and the file still exists. Every other
        // case falls back to a fresh download.
        if(!StringUtils.isEmpty(wpsFileModel.getLocal_file_path())) {
            File file = new File(wpsFileModel.getLocal_file_path());
            if(file.exists()){
                shareFileToOtherApp(wpsFileModel.getLocal_file_path());
            } else {
                //下载文件
                downloadFileToShare(wpsFileModel);
            }
        } else {
            //下载文件
            downloadFileToShare(wpsFileModel);
        }
    }

    public void shareFileToOtherApp(String filePath) {
        VtbShareUtils.shareFile(mContext,"com.wdhpqvz.vtbu.fileProvider", filePath);
    }

    /**
     * 下载文件并分享
     */
    private void downloadFileToShare(WpsFileModel wpsFileModel) {
        // Called before the download path getter, as in editRemoteFile, so FileManager has its
        // settings loaded when the directory is read.
        FileManager.getInstance(mContext).initWpsInfo(mContext);
        String filePath = FileManager.getInstance(mContext).getWps_down_load_path() + wpsFileModel.getName();
        showLoadingDialog();
        // Maps the one-letter type to an ending via getModeEndsWith: w to word, s to excel, p to
        // ppt, and any other value falls back to word. Example: a record named report with type s
        // gets the download directory plus report, passed through getModeEndsWith with excel.
        if("w".equals(wpsFileModel.getFileType())) {
            filePath = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.word.name(), filePath);
        } else if("s".equals(wpsFileModel.getFileType())) {
            filePath = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.excel.name(), filePath);
        } else if("p".equals(wpsFileModel.getFileType())) {
            filePath = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.ppt.name(), filePath);
        } else {
            filePath = VTBStringUtils.getModeEndsWith(WpsFileModel.WpsFileType.word.name(), filePath);
        }

        LogUtil.e("----------------",filePath + "========" + wpsFileModel.getDownloadUrl());
        OssManager.getInstance().downloadWps(filePath
                , wpsFileModel.getDownloadUrl()
                , new OssDownloadListener() {
                    @Override
                    public void success(final String filePath) {
                        // The listener may be called off the main thread, so hiding the dialog and
                        // sharing are posted to the UI thread.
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
                        // Failure also hides the dialog before the toast, so the loading state
                        // never stays on screen.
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
     * 删除文件
     */
    void deleteFile(final WpsFileModel fileModel) {
        // Without a logged-in user, the delete returns without any message.
        UserInfoEntity userInfoEntity = UserInfoUtils.getInstance().getUserInfoEntity();
        if(userInfoEntity == null) {
            return;
        }
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // dialog and toasts below run on the UI thread.
        wpsNetService.deleteFile(userInfoEntity.getToken(), String.valueOf(fileModel.getFileId()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultBase<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The loading dialog is shown at subscription and hidden in onNext or
                        // onError, whichever comes.
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(ResultBase<Object> objectResultBase) {
                        hideLoadingDialog();
                        LogUtil.e("----------------------",new Gson().toJson(objectResultBase));
                        // Only status 10000 counts as success, and only then is the local row
                        // removed. Any other status shows the server's message and leaves both the
                        // list and the database unchanged.
                        if(objectResultBase.getStatus() == 10000){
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
     * 本地数据库删除
     */
    private void deleteFileFromDB(final  WpsFileModel fileModel) {
        // Wraps the DAO delete in an Observable so it runs on the IO scheduler. The emitted 1 only
        // triggers the work.
        Observable.just(1).doOnNext(new Consumer <Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                wpsFileModelDao.delete(fileModel);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The list is updated only after the database delete has finished, and on
                        // the main thread.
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

    public void deleteFileFromDBSuccess(WpsFileModel fileModel) {
        deAdd(fileModel, false);
    }

    /**
     * Adds or removes the record, then re-renders by passing fileList itself to setData. That
     * makes setData skip its copy step and sort the working list directly.
     */
    private void deAdd(WpsFileModel fileModel, boolean add) {
        if(add) {
            fileList.add(fileModel);
        } else {
            // remove(Object) drops the first element that matches by equals. If nothing matches,
            // the list is unchanged but is still re-rendered.
            fileList.remove(fileModel);
        }
        setData(fileList);
    }

    private void showWarn(List<WpsFileModel> list) {
        // A null or empty list shows the warning, and any other list hides it. The tvWarn null
        // checks cover a binding without that view.
        if (list == null || list.size() <= 0) {
            if (binding.tvWarn != null) {
                binding.tvWarn.setVisibility(View.VISIBLE);
            }
        } else {
            if (binding.tvWarn != null) {
                binding.tvWarn.setVisibility(View.GONE);
            }
        }
    }
}
