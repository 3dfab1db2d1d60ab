/*
 * Hosts the three bottom-bar tabs as fragments stacked in fl_content and shows one at a time.
 * After recreation it reuses the fragments the manager already holds and restores the selected tab
 * from the saved state. reOne and reTwo let other screens reload the file lists of the home and
 * my-files tabs.
 */
package com.fenvidor.word.ui.mime.main;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvidor.word.R;
import com.fenvidor.word.ui.mime.main.fra.OneMainFragment;
import com.fenvidor.word.ui.mime.main.fra.ThreeMainFragment;
import com.fenvidor.word.ui.mime.main.fra.TwoMainFragment;

/** Start screen: home, courses and my files, switched by the bottom bar. */
public class MainActivity extends AppCompatActivity {
    /**
     * Index 0 is OneMainFragment, 1 is TwoMainFragment and 2 is ThreeMainFragment; buttons follow
     * the same order.
     */
    private final Fragment[] tabs = new Fragment[3];
    private final TextView[] buttons = new TextView[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < 3; i++) {
            // After recreation the manager already holds the fragments under these tags, so they
            // are reused rather than added a second time.
            tabs[i] = fm.findFragmentByTag("tab" + i);
            if (tabs[i] == null) {
                tabs[i] = i == 0 ? OneMainFragment.newInstance() : i == 1 ? TwoMainFragment.newInstance() : ThreeMainFragment.newInstance();
                ft.add(R.id.fl_content, tabs[i], "tab" + i);
            }
        }
        // commitNow makes every tab attached before select shows and hides them below.
        ft.commitNow();
        int[] ids = {R.id.tab_home, R.id.tab_course, R.id.tab_mine};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            buttons[i] = findViewById(ids[i]);
            buttons[i].setOnClickListener(v -> select(index));
        }
        // With no saved "tab" key, getInt returns 0, so the home tab is shown.
        select(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the index of the selected button; if none is selected the key is left out and the
        // restore falls back to 0.
        for (int i = 0; i < 3; i++) if (buttons[i].isSelected()) outState.putInt("tab", i);
    }

    /**
     * Shows the chosen fragment, hides the other two and marks only its button selected, which
     * onSaveInstanceState later reads.
     */
    private void select(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < 3; i++) {
            if (i == index) ft.show(tabs[i]); else ft.hide(tabs[i]);
            buttons[i].setSelected(i == index);
        }
        ft.commitNow();
    }

    /** Reloads the home tab's list. */
    public void reOne() {
        // A fragment whose view isn't created yet is skipped, so the call does nothing until the
        // tab has been laid out.
        if (tabs[0].getView() != null) ((OneMainFragment) tabs[0]).loadWpsFile();
    }

    /** Reloads the my-files tab's list. */
    public void reTwo() {
        // Reloads tabs[2], the ThreeMainFragment, under the same view check as reOne.
        if (tabs[2].getView() != null) ((ThreeMainFragment) tabs[2]).loadWpsFile();
    }
}
