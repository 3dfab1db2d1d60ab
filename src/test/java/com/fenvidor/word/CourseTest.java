/*
 * Checks the path from the home screen's course tab to playback. It finds a course row by its
 * title and taps it, then reads the started intent for pid and position. It then starts
 * VideoPlayActivity from that same intent and inspects the title, the video address and the play
 * state through Robolectric's VideoView shadow.
 */
package com.fenvidor.word;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvidor.word.ui.mime.main.MainActivity;
import com.fenvidor.word.ui.mime.video.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CourseTest extends AppTestBase {

    @Test
    public void tappingACourseRowPlaysThatCoursesVideo() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(a, "课程");
        String title = "Word 教程 03：插入图片与表格";
        View row = findText(a.getWindow().getDecorView(), title);
        assertNotNull(row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        idle();

        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("wd03", i.getStringExtra("pid"));
        // The -1 default shows that position 0 was put in the intent explicitly, not just left
        // out.
        assertEquals(0, i.getIntExtra("position", -1));

        VideoPlayActivity p = Robolectric.buildActivity(VideoPlayActivity.class, i).setup().get();
        assertEquals(title, ((TextView) p.findViewById(R.id.tv_title)).getText().toString());
        ShadowVideoView v = shadowOf((VideoView) p.findViewById(R.id.video_view));
        // The address is built the same way the activity builds it. Checking the local prefix
        // shows the property points at the local stub host, not at the activity's fallback.
        String address = System.getProperty("video.host") + "wd03.mp4";
        assertTrue(address.startsWith("http://127.0.0.1:"));
        assertEquals(address, v.getVideoURIString());
        // START means start() was reached after setVideoURI and seekTo.
        assertEquals(ShadowVideoView.START, v.getCurrentVideoState());
    }
}
