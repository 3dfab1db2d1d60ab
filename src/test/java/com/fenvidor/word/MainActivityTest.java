package com.fenvidor.word;

import com.fenvidor.word.ui.mime.main.MainActivity;
import com.fenvidor.word.ui.mime.main.fra.OneMainFragment;
import com.fenvidor.word.ui.mime.main.fra.ThreeMainFragment;
import com.fenvidor.word.ui.mime.main.fra.TwoMainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsWithItsThreeTabs() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OneMainFragment && f.isVisible()));
        click(a, "课程");
        assertTrue(a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TwoMainFragment && f.isVisible()));
        click(a, "我的");
        assertTrue(a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ThreeMainFragment && f.isVisible()));
        assertNotNull(findText(a.getWindow().getDecorView(), "暂无文件"));
    }
}
