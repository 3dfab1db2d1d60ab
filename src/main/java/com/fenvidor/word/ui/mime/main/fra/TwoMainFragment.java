/*
 * Shows a vertical list of course entries from VideoModelPidInfo.getKeCheng. A tap, once
 * VTBEventMgr's callback finishes, opens VideoPlayActivity for that entry's pid. Each resume
 * reports tab 2 to the event manager.
 */
package com.fenvidor.word.ui.mime.main.fra;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.viterbi.basecore.EventStatConstant;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseFragment;
import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.BaseRecylerAdapter;
import com.viterbi.common.widget.view.ItemDecorationPading;
import com.fenvidor.word.R;
import com.fenvidor.word.common.VideoModelPidInfo;
import com.fenvidor.word.databinding.FraMainTwoBinding;
import com.fenvidor.word.entitys.JiaoChengModel;
import com.fenvidor.word.ui.adapter.CourseVideoAdapter;
import com.fenvidor.word.ui.mime.video.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class TwoMainFragment extends BaseFragment<FraMainTwoBinding, BasePresenter> {

    private List<JiaoChengModel> list;
    private CourseVideoAdapter adapter;

    public static TwoMainFragment newInstance() {
        return new TwoMainFragment();
    }


    @Override
    public void initView() {

        // The adapter receives this same list, so the click handler can index it with the adapter
        // position.
        list = new ArrayList<>();
        list.addAll(VideoModelPidInfo.getKeCheng());
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new CourseVideoAdapter(mContext, list, R.layout.item_course_video);
        binding.recycler.setLayoutManager(manager);
        binding.recycler.addItemDecoration(new ItemDecorationPading(5));
        binding.recycler.setAdapter(adapter);

        VTBEventMgr.getInstance().statEventBanner(getActivity(), binding.container);
    }

    @Override
    public void onResume() {
        super.onResume();
        VTBEventMgr.getInstance().statEventTab(getActivity(), EventStatConstant.PAGE_TAB2);
    }

    @Override
    public void bindEvent() {
        // adapter is created in initView, so this must run after it or the call throws
        // NullPointerException.
        adapter.setOnItemClickLitener(new BaseRecylerAdapter.OnItemClickLitener<JiaoChengModel>() {
            @Override
            public void onItemClick(View itemView, final int position, JiaoChengModel data) {

                VTBEventMgr.getInstance().statEventCommon(getActivity(), new VTBEventMgr.EventCallback() {
                    @Override
                    public void eventFinish() {
                        // position is declared final because the lookup runs later inside the
                        // event callback.
                        showKeCheng(list.get(position).pid);
                    }
                });
            }
        });
    }

    @Override
    public void onClickCallback(View v) {
        switch (v.getId()) {

        }
    }

    private void showKeCheng(String pid) {
        Intent intent = new Intent(mContext, VideoPlayActivity.class);
        intent.putExtra("pid", pid);
        // position is always 0 whichever entry was tapped; the entry is identified to the player
        // only by pid.
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    @Override
    public int onSetLayoutId() {
        return R.layout.fra_main_two;
    }
}
