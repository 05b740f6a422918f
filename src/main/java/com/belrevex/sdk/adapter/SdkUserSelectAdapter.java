/*
 * Binds a list of saved account names to drop-down rows and forwards taps to an OnClicked listener
 * by row position. The guest entry stored under AccountManager.SP_GUEST is shown as SP_GUEST_CN
 * instead of its raw key. The list is held by reference. setAndUpdate swaps it and redraws, and
 * positions reported to the listener index the list as it was last set.
 */
package com.belrevex.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.sdk.account.R;
import com.belrevex.sdk.utils.AccountManager;

import java.util.List;

/** Rows of the saved-account drop-down: tap a name to choose it, the delete button to forget it. */
public class SdkUserSelectAdapter extends BaseAdapter {

    public interface OnClicked {
        void onItemSelected(int position);

        void onItemDelete(int position);
    }

    private final Activity activity;
    private List<String> names;
    private OnClicked onClicked;

    public SdkUserSelectAdapter(Activity activity, List<String> names) {
        this.activity = activity;
        this.names = names;
    }

    public void setOnClicked(OnClicked onClicked) {
        this.onClicked = onClicked;
    }

    /**
     * notifyDataSetChanged makes the list view rebind its rows, so click positions follow the new
     * list.
     */
    public void setAndUpdate(List<String> names) {
        this.names = names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and both listeners are set again on every bind, so a recycled
        // row reports its new position rather than an old one.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.hl_sdk_option_item, parent, false);
        String name = names.get(position);
        ((TextView) row.findViewById(R.id.hl_option_name)).setText(AccountManager.SP_GUEST.equals(name) ? AccountManager.SP_GUEST_CN : name);
        row.findViewById(R.id.hl_option_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClicked != null) {
                    onClicked.onItemSelected(position);
                }
            }
        });
        row.findViewById(R.id.hl_option_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClicked != null) {
                    onClicked.onItemDelete(position);
                }
            }
        });
        return row;
    }
}
