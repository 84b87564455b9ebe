package com.ixrovik.activity.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.garraro.higo.R;
import com.ixrovik.utils.Photo;

import java.util.List;

/** The phone's photos in the album grid; in delete mode each shows its selection box. */
public class PhotosAdapter extends BaseAdapter {

    public static class PhotoViewHolder {
        public ImageView photo_image;
        public CheckBox photo_checkbox;
    }

    private final Context context;
    private final List<Photo> photos;
    private boolean deleteFlage;

    public PhotosAdapter(Context context, List<Photo> photos, GridView gridView) {
        this.context = context;
        this.photos = photos;
    }

    public void setDeleteFlage(boolean deleteFlage) {
        this.deleteFlage = deleteFlage;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_photos, parent, false);
            holder = new PhotoViewHolder();
            holder.photo_image = convertView.findViewById(R.id.child_image);
            holder.photo_checkbox = convertView.findViewById(R.id.photo_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        Photo photo = photos.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 8;
        holder.photo_image.setImageBitmap(BitmapFactory.decodeFile(photo.path, options));
        holder.photo_checkbox.setVisibility(deleteFlage ? View.VISIBLE : View.GONE);
        holder.photo_checkbox.setChecked(photo.isSelect());
        return convertView;
    }
}
