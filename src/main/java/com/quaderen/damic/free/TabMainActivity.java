/*
 * Builds the app's main screen: a two-page ViewPager whose adapter creates a PlayerActivity
 * fragment at position ConstValue.MODE_PLAY and a RecorderActivity fragment at the other position.
 * A page listener writes the selected page into the static AppGlobal.LastTabIdx, and the pager is
 * opened on that stored index, so a recreated activity reopens the last tab. On creation it also
 * stores the package's first install time in AppGlobal and, on a fresh start only, opens
 * IntroActivity above itself.
 */
package com.quaderen.damic.free;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

/**
 * Launcher: the recorder and player fragments as two tabs of a ViewPager, the splash at launch and
 * the menu items that SuperRecorderActivity.onOptionsItemSelected of the shown tab handles.
 */
public class TabMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);

        try {
            AppGlobal.gAppFirstInstallTime = getPackageManager().getPackageInfo(getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; 0 marks the install time as unknown if it
            // still fails.
            AppGlobal.gAppFirstInstallTime = 0;
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Every position other than MODE_PLAY gets the recorder, so the page with the
                // other index is the recorder tab.
                if (ConstValue.MODE_PLAY == position) {
                    return new PlayerActivity();
                }
                return new RecorderActivity();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString((ConstValue.MODE_PLAY == position) ? R.string.tabPlayer : R.string.tabRecorder);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AppGlobal.LastTabIdx = position;
            }
        });
        // Jumps to the stored tab without the scroll animation; the listener is already attached,
        // so the stored index stays in step with the page shown.
        pager.setCurrentItem(AppGlobal.LastTabIdx, false);

        // A saved state means the activity is being recreated, for example after a rotation, so
        // the splash shows only on a fresh launch.
        if (null == savedInstanceState) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's order equals its id, so the items sort by their constant values.
        menu.add(0, ConstValue.MENU_ID_APPS, ConstValue.MENU_ID_APPS, R.string.menuApps);
        menu.add(0, ConstValue.MENU_ID_RATE, ConstValue.MENU_ID_RATE, R.string.menuRate);
        menu.add(0, ConstValue.MENU_ID_SHARE_LINK, ConstValue.MENU_ID_SHARE_LINK, R.string.menuShareLink);
        return super.onCreateOptionsMenu(menu);
    }
}
