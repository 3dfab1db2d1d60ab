/*
 * Looks up fra_search_file's recycler and warning text once and exposes them as final fields; bind
 * is the only way to create one.
 */
package com.fenvidor.word.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidor.word.R;

/** Hand-written view binding for fra_search_file. */
public final class FraSearchFileBinding {
    private final View root;
    public final RecyclerView recycler;
    public final TextView tvWarn;

    /**
     * Either field is null if its id is missing from root.
     */
    private FraSearchFileBinding(View root) {
        this.root = root;
        recycler = root.findViewById(R.id.recycler);
        tvWarn = root.findViewById(R.id.tv_warn);
    }

    public static FraSearchFileBinding bind(View root) {
        return new FraSearchFileBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
