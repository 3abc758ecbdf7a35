/*
 * Inflates the player layout and, on first creation only, puts a PlayerFragment into
 * main_container.
 */
package com.brilelio.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.nonetmusicloader.R;
import com.brilelio.app.fragment.PlayerFragment;

/**
 * The program's start: hosts PlayerFragment in main_container, where SearchFragment replaces it.
 */
public class MusicPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        // After recreation the fragment manager restores the previous fragment, so adding again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new PlayerFragment()).commit();
        }
    }
}
