/*
 * Plays one course in a VideoView with the standard media controls, taking its title from the
 * course list and its stream from a host plus the pid.
 */
package com.fenvidor.word.ui.mime.video;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.viterbi.common.utils.ToastUtils;
import com.fenvidor.word.R;
import com.fenvidor.word.common.VideoModelPidInfo;
import com.fenvidor.word.entitys.JiaoChengModel;

/** Plays the course video named by the extra "pid" from the extra "position" (ms). */
public class VideoPlayActivity extends AppCompatActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        String pid = getIntent().getStringExtra("pid");
        TextView title = findViewById(R.id.tv_title);
        // Scans the whole list, so the last entry whose pid matches sets the title; if none
        // matches, the layout's own title text stays.
        for (JiaoChengModel m : VideoModelPidInfo.getKeCheng()) {
            if (m.pid.equals(pid)) title.setText(m.title);
        }
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own, only this toast.
        videoView.setOnErrorListener((mp, what, extra) -> {
            ToastUtils.showShort("视频加载失败");
            return true;
        });
        // The host comes from the system property "video.host" when it is set. For example, pid
        // "wd03" gives host + "wd03.mp4", so the host must end with "/".
        videoView.setVideoURI(Uri.parse(System.getProperty("video.host", "https://video.fenvidor.example/") + pid + ".mp4"));
        // Seeking before start makes playback begin at that point; a missing extra gives 0, the
        // beginning.
        videoView.seekTo(getIntent().getIntExtra("position", 0));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player before the activity goes.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
