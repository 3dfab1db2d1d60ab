package com.fenvidor.word;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fendanex.network.dao.WpsFileModelDatabase;
import com.fendanex.network.data.entity.WpsFileModel;
import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub servers, grants storage access and begins each test signed out with an empty database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoUtils.getInstance().setUserInfoEntity(null);
        // FileProvider keeps the roots of the first test's app folders: each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Completable.fromAction(() -> WpsFileModelDatabase.getInstance(app).clearAllTables()).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** The files in the local database, read off the main thread as Room requires. */
    protected List<WpsFileModel> stored() {
        return Single.fromCallable(() -> WpsFileModelDatabase.getInstance(app).wpsFileModelDao().queryAll())
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    /** The file names a file list shows, once laid out. */
    protected static List<String> rows(RecyclerView r) {
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        r.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) {
            names.add(((TextView) r.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Taps a row's more button and picks that item of its menu. */
    protected static void tapMore(RecyclerView r, int row, int menuItem) {
        rows(r);
        r.getChildAt(row).findViewById(R.id.tv_more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
    }

    /** Signs a user in as the sign-in module stores it; each name has its own files on the server. */
    protected static UserInfoEntity signIn(String name) {
        UserInfoEntity e = new UserInfoEntity();
        UserInfoEntity.UserInfo info = new UserInfoEntity.UserInfo();
        info.setId(name.hashCode() & 0x7fffffff);
        e.setUserInfo(info);
        e.setToken("tk-" + name + System.nanoTime());
        UserInfoUtils.getInstance().setUserInfoEntity(e);
        return e;
    }

    /** Runs the main looper until the condition holds, for 10 s at most. */
    protected static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view under root whose text is the given one, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the button with this text in the newest dialog. */
    protected static void clickInDialog(String text) {
        View v = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) {
            fail("no " + text + " in dialog");
        }
        v.performClick();
        idle();
    }

    protected static void click(Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        if (v == null) {
            fail("no " + text);
        }
        v.performClick();
        idle();
    }
}
