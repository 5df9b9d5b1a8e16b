/*
 * Feeds a list of Server objects to an AdapterView, turning each into a row with a flag image and
 * a "host : city" label. The adapter holds the caller's list directly, so the count and the rows
 * follow that list as it stands when the view asks.
 */
package com.altetia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetia.app.R;
import com.altetia.app.util.ImageLoader;
import com.altetia.app.model.Server;

import de.blinkt.openvpn.api.ApiStrings;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

    Context                  context;
    ArrayList<Server>        servers;
    LayoutInflater inflater;

    public ServerListAdapter(Context context, ArrayList<Server> servers) {
        this.context = context;
        this.servers = servers;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int i) {
        return servers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // A new row is inflated on each call instead of reusing convertView, so every row gets
        // freshly looked-up child views.
        convertView = inflater.inflate(R.layout.item_country, null);
        ImageView flagImageView = convertView.findViewById(R.id.imageView);
        TextView textView = convertView.findViewById(R.id.textView);

        Server server = servers.get(i);

        // A flag of "local" shows the unknown-flag drawable without loading anything; any other
        // value is appended to the flags path and loaded with that same drawable as placeholder
        // and error image.
        if ("local".equals(server.getFlag())) {
            flagImageView.setImageResource(R.drawable.flag_unknown);

        } else {
            ImageLoader.loadImageWithPlaceholder(ApiStrings.flagsPath()+server.getFlag(), flagImageView, R.drawable.flag_unknown);
        }

        textView.setText(server.getHostName() + " : " + server.getCity());

        return convertView;
    }
}
