package com.ixrovik.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.garraro.higo.R;
import com.ixrovik.utils.Video;

import java.util.List;

/** The phone's videos in the album grid; in delete mode each shows its selection box. */
public class VideosAdapter extends BaseAdapter {

    public static class ViewHolder {
        public TextView video_name;
        public CheckBox video_checkbox;
    }

    private final Context context;
    private final List<Video> videos;
    private boolean deleteFlage;

    public VideosAdapter(Context context, List<Video> videos, GridView gridView) {
        this.context = context;
        this.videos = videos;
    }

    public void setDeleteFlage(boolean deleteFlage) {
        this.deleteFlage = deleteFlage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_videos, parent, false);
            holder = new ViewHolder();
            holder.video_name = convertView.findViewById(R.id.tv_videos_name_item);
            holder.video_checkbox = convertView.findViewById(R.id.video_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Video video = videos.get(position);
        holder.video_name.setText(video.name);
        holder.video_checkbox.setVisibility(deleteFlage ? View.VISIBLE : View.GONE);
        holder.video_checkbox.setChecked(video.isSelectVideo());
        return convertView;
    }
}
