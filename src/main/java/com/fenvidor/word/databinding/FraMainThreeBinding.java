/*
 * Looks up fra_main_three's recycler, list icon, warning text and container once and exposes them
 * as final fields; bind is the only way to create one.
 */
package com.fenvidor.word.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidor.word.R;

/** Hand-written view binding for fra_main_three. */
public final class FraMainThreeBinding {
    private final View root;
    public final RecyclerView recycler;
    public final ImageView ivList;
    public final TextView tvWarn;
    public final FrameLayout container;

    /**
     * An id missing from root leaves its field null without any error here.
     */
    private FraMainThreeBinding(View root) {
        this.root = root;
        recycler = root.findViewById(R.id.recycler);
        ivList = root.findViewById(R.id.iv_list);
        tvWarn = root.findViewById(R.id.tv_warn);
        container = root.findViewById(R.id.container);
    }

    public static FraMainThreeBinding bind(View root) {
        return new FraMainThreeBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
