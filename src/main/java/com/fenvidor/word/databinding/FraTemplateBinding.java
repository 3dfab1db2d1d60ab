/*
 * Looks up fra_template's recycler once and keeps the root; bind is the only way to create one.
 */
package com.fenvidor.word.databinding;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidor.word.R;

/** Hand-written view binding for fra_template. */
public final class FraTemplateBinding {
    private final View root;
    public final RecyclerView recycler;

    /**
     * recycler stays null if root has no view with that id.
     */
    private FraTemplateBinding(View root) {
        this.root = root;
        recycler = root.findViewById(R.id.recycler);
    }

    public static FraTemplateBinding bind(View root) {
        return new FraTemplateBinding(root);
    }

    public View getRoot() {
        return root;
    }
}
