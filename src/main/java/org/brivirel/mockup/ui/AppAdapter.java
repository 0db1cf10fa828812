/*
 * Shows a fixed list of app items in a RecyclerView, one row per item with its name and a button.
 * The list is copied once in the constructor, so later changes to the passed collection are not
 * shown. Each bound holder keeps its item. The button's click launches that item's package at path
 * "/" through LauncherActivity, with a launch source naming this app and the type "other".
 */
package org.brivirel.mockup.ui;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obtatec.agileapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brivirel.LauncherActivity;
import org.brivirel.launch.LaunchSource;
import org.brivirel.mockup.app.AppItem;

public class AppAdapter extends RecyclerView.Adapter {

    private final List<AppItem> items;

    public AppAdapter(Collection<AppItem> items) {
        this.items = new ArrayList<>(items);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds AppViewHolder instances only; adding
        // another view type would need both methods changed.
        bindAppViewHolder((AppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_appitem, parent, false);
        return new AppViewHolder(view);
    }

    public void bindAppViewHolder(AppViewHolder holder, int position) {
        holder.item = items.get(position);
        holder.nameView.setText(holder.item.getName());
        // The status changes only the button text; the click launches the app in either case, even
        // for STATUS_NEED_UPDATE.
        if (holder.item.getStatus() == AppItem.STATUS_NEED_UPDATE) {
            holder.launchButton.setText(R.string.btn_update);
        } else {
            holder.launchButton.setText(R.string.btn_launch);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView nameView;
        public final Button launchButton;
        public AppItem item;

        public AppViewHolder(View view) {
            super(view);
            this.view = view;
            nameView = (TextView) view.findViewById(R.id.name);
            launchButton = (Button) view.findViewById(R.id.launch);
            // The listener is set once per holder and reads item at click time, so a recycled
            // holder launches the item it was bound to last.
            launchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LaunchSource request = new LaunchSource();
                    // The source package is the host app's own package name, taken from the view's
                    // context.
                    request.setPackageName(AppViewHolder.this.view.getContext().getPackageName());
                    request.setType("other");
                    LauncherActivity.launch(AppViewHolder.this.view.getContext(), item.getPackageName(), "/", request);

                }
            });
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
