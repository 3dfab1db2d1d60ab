/*
 * Binds each JiaoChengModel's title into tv_title of the given item layout. The base adapter
 * handles inflation and the list itself; pid and cover are not bound here.
 */
package com.fenvidor.word.ui.adapter;

import android.content.Context;
import android.widget.TextView;

import com.viterbi.common.base.BaseRecylerAdapter;
import com.fenvidor.word.R;
import com.fenvidor.word.entitys.JiaoChengModel;

import java.util.List;

/** Course rows: placeholder cover (in the layout) and title. */
public class CourseVideoAdapter extends BaseRecylerAdapter<JiaoChengModel> {

    public CourseVideoAdapter(Context context, List<JiaoChengModel> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    protected void onBind(ViewHolder holder, int position, JiaoChengModel item) {
        TextView title = holder.getView(R.id.tv_title);
        title.setText(item.title);
    }
}
