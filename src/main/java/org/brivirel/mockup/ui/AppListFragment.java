/*
 * Inflates the app list layout and, when its root is a RecyclerView, gives it a vertical linear
 * layout and an AppAdapter over the items returned by AppItemStore.loadAppItems. A root of any
 * other view type is returned without an adapter.
 */
package org.brivirel.mockup.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtatec.agileapp.R;

import org.brivirel.mockup.app.AppItemStore;

public class AppListFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appitem_list, container, false);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new AppAdapter(AppItemStore.loadAppItems
                    (context)));
        }
        return view;
    }
}
