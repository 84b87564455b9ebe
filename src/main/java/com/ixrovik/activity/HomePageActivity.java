package com.ixrovik.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garraro.higo.R;
import com.ixrovik.utils.LWTools;

/**
 * Home of the camera screens: on to the camera (control) or to the album, with the app version.
 */
public class HomePageActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LWTools.hideBottomUIMenuAppCompatActivity(this);
        setContentView(R.layout.activity_home_page);
        findViewById(R.id.re_control).setOnClickListener(this);
        findViewById(R.id.re_album).setOnClickListener(this);
        TextView version = findViewById(R.id.tv_main_app_version);
        try {
            version.setText(getString(R.string.str_app_version)
                    + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            version.setText(getString(R.string.str_app_version));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.re_control) {
            startActivity(new Intent(this, LWMainActivity.class));
        } else if (id == R.id.re_album) {
            startActivity(new Intent(this, AlbumActivity.class));
        }
    }
}
