/*
 * Shows the tutorial layout and fills its ViewPager with the pages from TutorialPagerAdapter.
 * setupPager looks up views, so it must run after setContentView has inflated the layout.
 */
package org.dalteza.android.phone2.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.rd.PageIndicatorView;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.logic.Customization;

public final class TutorialActivity extends AppCompatActivity {

    private final void setupPager() {
        PageIndicatorView pageIndicatorview = findViewById(R.id.pageIndicatorView);

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The adapter uses the support fragment manager so the page fragments belong to this
        // activity.
        TutorialPagerAdapter tutorialPagerAdapt = new TutorialPagerAdapter(fragmentManager);
        ViewPager viewPager = findViewById(R.id.pager);

        viewPager.setAdapter(tutorialPagerAdapt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        Customization custom = new Customization();
        setupPager();
    }
   
    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onResume() {
        super.onResume();
    }

    @Override 
    protected void onDestroy() {
        super.onDestroy();
    }

}
