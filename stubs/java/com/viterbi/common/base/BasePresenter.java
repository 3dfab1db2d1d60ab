// Stand-in for the maker's base library (com.viterbi.common): a small working replacement.
package com.viterbi.common.base;

public class BasePresenter<V> {
    protected V view;

    public BasePresenter() {
    }

    public BasePresenter(V view) {
        this.view = view;
    }
}
