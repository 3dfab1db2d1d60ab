// Stand-in for the maker's sign-in module (com.viterbibi.module_user): a name-only sign-in screen built in code.
package com.viterbibi.module_user.activity.login;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.viterbibi.module_user.entity.UserInfoEntity;
import com.viterbibi.module_user.utils.UserInfoUtils;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        final EditText name = new EditText(this);
        name.setHint("请输入用户名");
        name.setSingleLine(true);
        Button login = new Button(this);
        login.setText("登录");
        root.addView(name, new LinearLayout.LayoutParams(-1, -2));
        root.addView(login, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        login.setOnClickListener(v -> signIn(name.getText().toString().trim()));
    }

    private void signIn(String name) {
        if (name.isEmpty()) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        UserInfoEntity.UserInfo info = new UserInfoEntity.UserInfo();
        info.setId(name.hashCode() & 0x7fffffff);
        info.setName(name);
        UserInfoEntity entity = new UserInfoEntity();
        entity.setToken("tk-" + Uri.encode(name)); // header-safe, one token per name
        entity.setUserInfo(info);
        UserInfoUtils.getInstance().setUserInfoEntity(entity);
        setResult(RESULT_OK);
        finish();
    }
}
