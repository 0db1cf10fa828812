package org.brivirel.mockup.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher screen: the list of stored apps.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragment, so adding another
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new AppListFragment()).commit();
        }
    }
}
