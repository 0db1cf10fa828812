// Stand-in for the hybrid runtime's launcher activity (org.brivirel, engine host): launch()
// starts this activity with the app's package, path and launch source; the activity only shows
// which app it was asked to run (there is no engine here).
package org.brivirel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.brivirel.launch.LaunchSource;

public class LauncherActivity extends Activity {
    public static final String EXTRA_APP = "EXTRA_APP";
    public static final String EXTRA_PATH = "EXTRA_PATH";
    public static final String EXTRA_SOURCE_PACKAGE = "EXTRA_SOURCE_PACKAGE";
    public static final String EXTRA_SOURCE_TYPE = "EXTRA_SOURCE_TYPE";

    public static void launch(Context context, String pkg, String path, LaunchSource source) {
        Intent intent = new Intent(context, LauncherActivity.class);
        intent.putExtra(EXTRA_APP, pkg);
        intent.putExtra(EXTRA_PATH, path);
        if (source != null) {
            intent.putExtra(EXTRA_SOURCE_PACKAGE, source.getPackageName());
            intent.putExtra(EXTRA_SOURCE_TYPE, source.getType());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getIntent().getStringExtra(EXTRA_APP) + getIntent().getStringExtra(EXTRA_PATH));
        setContentView(view);
    }
}
