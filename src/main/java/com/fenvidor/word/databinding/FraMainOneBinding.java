/*
 * Looks up the views of the fra_main_one layout once and exposes them as final fields: the
 * recycler, the search and list icons, the template and create entries, the warning text and two
 * frame containers. bind is the only way to create one.
 */
package com.fenvidor.word.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidor.word.R;

/** Hand-written view binding for fra_main_one. */
public final class FraMainOneBinding {
    private final View root;
    public final RecyclerView recycler;
    public final ImageView ivSearch, ivList;
    public final View conMuban, conCreate;
    public final TextView tvWarn;
    public final FrameLayout container5, container;

    /**
     * findViewById returns null for an id missing from root, and nothing checks for that, so
     * binding the wrong layout leaves null fields that fail on first use.
     */
    private FraMainOneBinding(View root) {
        this.root = root;
        recycler = root.findViewById(R.id.recycler);
        ivSearch = root.findViewById(R.id.iv_search);
        ivList = root.findViewById(R.id.iv_list);
        conMuban = root.findViewById(R.id.con_muban);
        conCreate = root.findViewById(R.id.con_create);
        tvWarn = root.findViewById(R.id.tv_warn);
        container5 = root.findViewById(R.id.container5);
        container = root.findViewById(R.id.container);
    }

    public static FraMainOneBinding bind(View root) {
        return new FraMainOneBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
