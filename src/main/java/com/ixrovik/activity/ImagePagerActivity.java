package com.ixrovik.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garraro.higo.R;
import com.ixrovik.utils.LWTools;
import com.ixrovik.utils.Photo;

import java.util.List;

/**
 * The album's photos one at a time, swiped through, starting at the photo tapped (extra
 * "position"), with "n/total" above them.
 */
public class ImagePagerActivity extends FragmentActivity {

    private List<Photo> photos;
    private TextView imageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LWTools.hideBottomUIMenuAppCompatActivity(this);
        setContentView(R.layout.activity_imagepager);
        photos = AlbumActivity.photoList;
        imageCount = findViewById(R.id.txt_imagecount);
        findViewById(R.id.iv_ImagePager_Actionbar_Back).setOnClickListener(v -> finish());
        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), photos.size() - 1));
        pager.setCurrentItem(position, false);
        showCount(position);
    }

    private void showCount(int position) {
        imageCount.setText(photos.isEmpty() ? "0/0" : (position + 1) + "/" + photos.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_imagepager, container, false);
            ImageView image = page.findViewById(R.id.image);
            image.setImageBitmap(BitmapFactory.decodeFile(photos.get(position).path));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
