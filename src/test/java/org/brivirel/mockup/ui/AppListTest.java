package org.brivirel.mockup.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.brivirel.LauncherActivity;
import org.brivirel.mockup.StoreFixture;
import org.brivirel.mockup.app.AppItemStore;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The launcher screen lists the stored apps and launches one through LauncherActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {

    @BeforeClass
    public static void servers() {
        StoreFixture.SERVER.getApiUrl();
    }

    /**
     * Follows only the first child at each level; reaching a view that is neither a RecyclerView
     * nor a ViewGroup throws ClassCastException.
     */
    static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // the support library wraps the fragment's view in a frame
        return find(((ViewGroup) view).getChildAt(0));
    }

    @Test
    public void rowsForStoredAppsWithUpdateLabelAndLaunch() throws Exception {
        File dir = new File(AppItemStore.getDownloadDir());
        StoreFixture.rpk(new File(dir, "a2.one.rpk"), "a2.one", 1, 10);
        StoreFixture.rpk(new File(dir, "a2.two.rpk"), "a2.two", 1, 10);
        AppItemStore.loadAppItems(RuntimeEnvironment.getApplication());
        // a newer a2.two arrives as a download over the stored file
        AppItemStore.onDownloadComplete(StoreFixture.rpk(new File(dir, "a2.two.rpk"), "a2.two", 2, 10).getPath());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = find(activity.findViewById(android.R.id.content));
        Map<String, Button> rows = new HashMap<>();
        // The stub RecyclerView adds one child per item and never recycles, so the child count
        // equals the number of stored apps.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.put(((TextView) row.findViewById(com.obtatec.agileapp.R.id.name)).getText().toString(),
                    (Button) row.findViewById(com.obtatec.agileapp.R.id.launch));
        }
        // Two rows, not three: the download replaced a2.two instead of adding a row. a2.two, now
        // at version 2 over stored version 1, is labelled Update, while a2.one stays Launch.
        assertEquals(2, rows.size());
        assertEquals("Launch", rows.get("App a2.one").getText().toString());
        assertEquals("Update", rows.get("App a2.two").getText().toString());

        rows.get("App a2.one").performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a2.one", started.getStringExtra(LauncherActivity.EXTRA_APP));
        assertEquals("/", started.getStringExtra(LauncherActivity.EXTRA_PATH));
        assertEquals("com.obtatec.agileapp", started.getStringExtra(LauncherActivity.EXTRA_SOURCE_PACKAGE));
        assertEquals("other", started.getStringExtra(LauncherActivity.EXTRA_SOURCE_TYPE));
    }
}
