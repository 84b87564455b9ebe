package app.ui.handlers;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.raldevan.app.R;
import com.raldevan.app.ui.CustomerServiceActivity;

/**
 * The customer-service media menu: kind 0 (the add button) opens or closes the menu, kind 1 picks
 * an image or video from the device, kind 2 offers taking a photo or recording a video.
 */
public final class ChunkProgressListener implements View.OnClickListener {
    public final CustomerServiceActivity activity;
    public final View mediaSheet;
    public final ImageButton addButton;
    public final int kind;

    public ChunkProgressListener(CustomerServiceActivity activity, View mediaSheet, ImageButton addButton, int kind) {
        this.activity = activity;
        this.mediaSheet = mediaSheet;
        this.addButton = addButton;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        CustomerServiceActivity a = this.activity;
        if (kind == 0) {
            mediaSheet.setVisibility(mediaSheet.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        mediaSheet.setVisibility(View.GONE);
        if (kind == 1) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            a.galleryLauncher.launch(pick);
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(a);
        LinearLayout options = new LinearLayout(a);
        options.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * a.getResources().getDisplayMetrics().density);
        int[] labels = {R.string.ms_cs_take_photo, R.string.ms_cs_record_video};
        for (int mode = 0; mode < labels.length; mode++) {
            TextView option = new TextView(a);
            option.setText(labels[mode]);
            option.setTextSize(16f);
            option.setGravity(Gravity.CENTER);
            option.setPadding(pad, pad, pad, pad);
            option.setOnClickListener(new ServiceImageClickListener(a, dialog, mode));
            options.addView(option);
        }
        dialog.setContentView(options);
        dialog.show();
    }
}
