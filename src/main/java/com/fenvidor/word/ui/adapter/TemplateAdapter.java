/*
 * Fills template cells from TemplateFileModel items: it sets the name and wires the picture, edit
 * and share views to one click handler. The base adapter does the inflation and holds the list.
 */
package com.fenvidor.word.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.viterbi.common.base.BaseRecylerAdapter;
import com.viterbi.common.baseUi.baseAdapter.BaseAdapterOnClick;
import com.fenvidor.word.R;
import com.fenvidor.word.entitys.TemplateFileModel;

import java.util.List;

/** Template cells: placeholder picture (iv_image), name, 编辑 (layout_edit) and 分享 (layout_share). */
public class TemplateAdapter extends BaseRecylerAdapter<TemplateFileModel> {
    /**
     * Receives every click from the three views, together with the cell's position and item.
     */
    private final BaseAdapterOnClick onClick;

    public TemplateAdapter(Context context, List<TemplateFileModel> datas, int layoutId, BaseAdapterOnClick onClick) {
        super(context, datas, layoutId);
        this.onClick = onClick;
    }

    @Override
    protected void onBind(ViewHolder holder, int position, TemplateFileModel item) {
        TextView name = holder.getView(R.id.tv_name);
        name.setText(item.getName());
        // All three views share one handler; baseOnClick gets the clicked view, so the receiver
        // tells them apart by its id.
        for (int id : new int[]{R.id.iv_image, R.id.layout_edit, R.id.layout_share}) {
            View v = holder.getView(id);
            v.setOnClickListener(view -> onClick.baseOnClick(view, position, item));
        }
    }
}
