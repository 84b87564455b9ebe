package com.ixrovik.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garraro.higo.R;

import java.util.List;

/** The photos on the camera's SD card, by their path on the card. */
public class SdcardPhotosAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> paths;

    public SdcardPhotosAdapter(Context context, List<String> paths, GridView gridView) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sd_photo, parent, false);
        }
        String path = paths.get(position);
        TextView name = convertView.findViewById(R.id.tv_sd_photo_name_item);
        name.setText(path.substring(path.lastIndexOf('/') + 1));
        return convertView;
    }
}
