/*
 * Hosts one CopeTalksFragment: onCreate lays the window out behind the status bar and inflates the
 * layout, then setFragmentData copies the "cross_icon" and "set_data_position" string extras from
 * the launching Intent into the fragment's arguments and puts the fragment into the frame_pop_talk
 * container.
 */
package com.evmetor.fentarex.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evmetor.fentarex.R;
import com.evmetor.fentarex.fragments.copeTalks.CopeTalksFragment;

public class CopeTalksActivity extends AppCompatActivity {

    private String cross_icon = "";
    private String set_data_position = "";
    private FragmentManager manager;
    private FragmentTransaction trans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lay the content out behind the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_cope_talks);
        // Must run after setContentView, because the transaction targets the frame_pop_talk
        // container that this layout supplies.
        setFragmentData();

    }

    public void setFragmentData() {
        // Both values are read as strings; a key absent from the extras yields null, which is
        // passed to the fragment unchanged.
        cross_icon = getIntent().getExtras().getString("cross_icon");
        set_data_position = getIntent().getExtras().getString("set_data_position");
        CopeTalksFragment fragment = new CopeTalksFragment();
        manager = getSupportFragmentManager();
        trans = manager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("cross_icon", cross_icon);
        bundle.putString("set_data_position", set_data_position);
        fragment.setArguments(bundle);
        // replace removes any fragment already in the container, so a repeated call swaps the
        // fragment rather than stacking a second one.
        trans.replace(R.id.frame_pop_talk, fragment);
        trans.commit();
    }
}
