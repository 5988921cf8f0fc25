/*
 * Adapter that binds each broadcast to a row_broadcast view showing its title, message and date,
 * and reuses a recycled row when the list passes one in.
 */
package com.mibevia.zeninfosysbroadcast.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mibevia.zeninfosysbroadcast.R;
import com.mibevia.zeninfosysbroadcast.pojo.BroadcastListPojo;

import java.util.ArrayList;

public class BroadcastListAdapter extends ArrayAdapter<BroadcastListPojo> {

    public BroadcastListAdapter(Context context, ArrayList<BroadcastListPojo> alBroadcast, ProgressDialog progressDialog) {
        // Resource id 0 is never used for inflation, because getView is overridden and inflates
        // row_broadcast itself.
        super(context, 0, alBroadcast);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the returned row itself, and
            // AdapterView refuses addView calls.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_broadcast, parent, false);
        }
        // A broadcast with no message or date passes null to setText, which a TextView shows as
        // empty text.
        BroadcastListPojo broadcast = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(broadcast.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_message)).setText(broadcast.getMessage());
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(broadcast.getDate());
        return convertView;
    }
}
