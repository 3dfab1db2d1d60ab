/*
 * Looks up fra_main_two's recycler and container once and exposes them as final fields; bind is
 * the only way to create one.
 */
package com.fenvidor.word.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidor.word.R;

/** Hand-written view binding for fra_main_two. */
public final class FraMainTwoBinding {
    private final View root;
    public final RecyclerView recycler;
    public final FrameLayout container;

    /**
     * Either field is null if its id is missing from root.
     */
    private FraMainTwoBinding(View root) {
        this.root = root;
        recycler = root.findViewById(R.id.recycler);
        container = root.findViewById(R.id.container);
    }

    public static FraMainTwoBinding bind(View root) {
        return new FraMainTwoBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
