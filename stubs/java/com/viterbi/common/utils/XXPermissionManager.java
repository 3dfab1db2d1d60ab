// Stand-in for the maker's base library (com.viterbi.common): a small working replacement.
package com.viterbi.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

import java.util.Map;

public class XXPermissionManager {
    public interface PermissionListener {
        void requestResult(boolean isOk);
    }

    public static void requestPersmissionsOnConfirmPopupPrompt(final Fragment fragment, boolean showConfirm, final boolean showPrompt,
            String title, String message, boolean cancelable, final String deniedPrompt,
            final PermissionListener listener, final String... permissions) {
        Context ctx = fragment.requireContext();
        boolean all = true;
        for (String p : permissions) {
            all &= ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            listener.requestResult(true);
            return;
        }
        if (!showConfirm) {
            request(fragment, showPrompt, deniedPrompt, listener, permissions);
            return;
        }
        QMUIDialog dialog = new QMUIDialog.MessageDialogBuilder(ctx).setTitle(title).setMessage(message)
                .addAction("取消", (d, i) -> {
                    d.dismiss();
                    listener.requestResult(false);
                })
                .addAction("确定", (d, i) -> {
                    d.dismiss();
                    request(fragment, showPrompt, deniedPrompt, listener, permissions);
                }).create();
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(d -> listener.requestResult(false));
        dialog.show();
    }

    private static void request(Fragment fragment, boolean showPrompt, String deniedPrompt, PermissionListener listener, String[] permissions) {
        RequestFragment f = new RequestFragment();
        f.permissions = permissions;
        f.listener = listener;
        f.deniedPrompt = showPrompt ? deniedPrompt : null;
        fragment.getChildFragmentManager().beginTransaction().add(f, "xx_permission").commitAllowingStateLoss();
    }

    // Headless helper: asks the system once, reports, then removes itself.
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionListener listener;
        String deniedPrompt;
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) remove();
            else launcher.launch(permissions);
        }

        private void onResult(Map<String, Boolean> result) {
            boolean ok = !result.isEmpty();
            for (Boolean b : result.values()) ok &= Boolean.TRUE.equals(b);
            remove();
            if (!ok && !TextUtils.isEmpty(deniedPrompt)) ToastUtils.showShort(deniedPrompt);
            if (listener != null) listener.requestResult(ok);
        }

        private void remove() {
            if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
