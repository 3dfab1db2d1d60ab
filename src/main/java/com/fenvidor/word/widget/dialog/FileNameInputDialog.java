/*
 * Shows a fixed, non-cancelable dialog with a text field and two buttons. Either button dismisses
 * the dialog before calling back, so the callback can safely open another dialog.
 */
package com.fenvidor.word.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvidor.word.R;

/** Asks for a file name: 确定 with a name -> onYes, 取消 -> onNo; an empty name is refused. */
public class FileNameInputDialog extends Dialog {

    public interface Callback {
        void onYes(String fileName);

        void onNo();
    }

    private final Callback callback;

    public FileNameInputDialog(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_file_name);
        setTitle("请输入文件名");
        // Back and outside taps do nothing, so the callback always hears one of the two answers.
        setCancelable(false);
        EditText et = findViewById(R.id.et_name);
        findViewById(R.id.btn_no).setOnClickListener(v -> {
            // Dismisses first, then calls the callback, so the dialog is gone by the time onNo
            // runs.
            dismiss();
            callback.onNo();
        });
        findViewById(R.id.btn_yes).setOnClickListener(v -> {
            // Spaces are trimmed before the check, so a name of only spaces counts as empty. It
            // keeps the dialog open with a toast and no callback; a name that passes is handed
            // over trimmed.
            String name = et.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(getContext(), "请输入文件名", Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            callback.onYes(name);
        });
    }
}
