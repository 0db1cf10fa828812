// Stand-in for the support library's LinearLayoutManager (com.android.support:recyclerview-v7,
// not on Maven Central): the stand-in RecyclerView always lays its rows out vertically.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context context) {
    }
}
