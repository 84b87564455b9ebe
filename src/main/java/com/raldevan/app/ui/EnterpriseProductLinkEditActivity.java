package com.raldevan.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.account.DialogUtil;
import app.base.BaseActivity;
import app.runner.StringUtils;
import app.ui.ActionDialogClickListener;
import app.ui.FocusChangeListener;
import app.ui.handlers.BackPressCallback;
import app.ui.handlers.EnterpriseLinkEditWatcher;
import app.ui.handlers.ProductLinkClickListener;
import app.ui.handlers.ProductLinkPickCallback;

import com.bumptech.glide.Glide;
import com.raldevan.app.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * Creates a product link (extra "id" absent) or edits one (extras id, name, linkUrl, imageUrl,
 * description, marketScope, marketRegions as a JSON array text). The image is picked from the
 * device or given as a link; the market regions come from EnterpriseProductLinkRegionsActivity
 * (request 4711) or, until the user picks them, from the link's shop. Saving is
 * ProductLinkSubmitTask; success finishes with RESULT_OK.
 */
public class EnterpriseProductLinkEditActivity extends BaseActivity {
    public static final int FLAG_NONE = 0;
    public static final int DEBUG = 0;
    /** Hosts of domestic shops: a link there is sold in China only unless regions are picked. */
    private static final String[] DOMESTIC_HOSTS = {"taobao.com", "tmall.com", "jd.com", "yangkeduo.com", "pinduoduo.com", ".cn"};

    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final ActivityResultLauncher<String> imagePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), new ProductLinkPickCallback(this));
    public final LinkedHashSet<String> selectedRegions = new LinkedHashSet<>();
    public long productId;
    public Uri imageUri;
    public String imageUrl;
    public String marketScope;
    public boolean regionsEdited;
    public boolean isInitialized;
    public boolean isSubmitting;

    public ImageView imagePreview;
    /** The image-link panel, shown when the user chooses to give the image as a link. */
    public View clearImageButton;
    /** The image link input inside that panel. */
    public EditText remarkEdit;
    public EditText nameEdit;
    public EditText linkEdit;
    public EditText descriptionEdit;
    public TextView descriptionCounter;
    public TextView regionsText;
    public Button actionButton;
    private String snapshot;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(com.bumptech.glide.d_2.E(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(16), dp(8), dp(16), dp(16));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText(R.string.ms_back);
        back.setOnClickListener(new ProductLinkClickListener(this, 0));
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(R.string.ms_product_link_edit_title);
        title.setTextSize(17f);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        form.addView(bar);

        imagePreview = new ImageView(this);
        imagePreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imagePreview.setBackgroundColor(Color.parseColor("#F3F1EE"));
        imagePreview.setContentDescription(getString(R.string.ms_product_link_image));
        imagePreview.setOnClickListener(new ProductLinkClickListener(this, 2));
        form.addView(imagePreview, new LinearLayout.LayoutParams(dp(96), dp(96)));

        LinearLayout urlPanel = new LinearLayout(this);
        urlPanel.setGravity(Gravity.CENTER_VERTICAL);
        remarkEdit = input(R.string.ms_product_link_image_url_hint, InputType.TYPE_TEXT_VARIATION_URI);
        urlPanel.addView(remarkEdit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button apply = new Button(this);
        apply.setText(R.string.ms_product_link_image_url_apply);
        apply.setOnClickListener(new ProductLinkClickListener(this, 4));
        urlPanel.addView(apply);
        Button hide = new Button(this);
        hide.setText(R.string.ms_product_link_image_url_hide);
        hide.setOnClickListener(new ProductLinkClickListener(this, 3));
        urlPanel.addView(hide);
        urlPanel.setVisibility(View.GONE);
        clearImageButton = urlPanel;
        form.addView(urlPanel);

        nameEdit = input(R.string.ms_product_link_name_hint, InputType.TYPE_CLASS_TEXT);
        form.addView(nameEdit);
        linkEdit = input(R.string.ms_product_link_url_hint, InputType.TYPE_TEXT_VARIATION_URI);
        linkEdit.addTextChangedListener(new EnterpriseLinkEditWatcher(this, 0));
        linkEdit.setOnFocusChangeListener(new FocusChangeListener(1, this));
        form.addView(linkEdit);
        descriptionEdit = input(R.string.ms_product_link_description_hint, InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        descriptionEdit.addTextChangedListener(new EnterpriseLinkEditWatcher(this, 1));
        form.addView(descriptionEdit);
        descriptionCounter = new TextView(this);
        descriptionCounter.setText("0/200");
        descriptionCounter.setGravity(Gravity.END);
        form.addView(descriptionCounter);
        regionsText = new TextView(this);
        regionsText.setPadding(0, dp(12), 0, dp(12));
        regionsText.setOnClickListener(new ProductLinkClickListener(this, 5));
        form.addView(regionsText);
        actionButton = new Button(this);
        actionButton.setText(R.string.ms_product_link_save);
        actionButton.setOnClickListener(new ProductLinkClickListener(this, 1));
        form.addView(actionButton);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(8, this));

        Intent intent = getIntent();
        productId = intent.getLongExtra("id", 0L);
        if (productId > 0L) {
            nameEdit.setText(intent.getStringExtra("name"));
            linkEdit.setText(intent.getStringExtra("linkUrl"));
            descriptionEdit.setText(intent.getStringExtra("description"));
            String url = intent.getStringExtra("imageUrl");
            imageUrl = TextUtils.isEmpty(url) ? null : url;
            marketScope = intent.getStringExtra("marketScope");
            regionsEdited = readRegions(intent.getStringExtra("marketRegions"));
        }
        updateRegionsText();
        updateImagePreview();
        snapshot = formState();
        isInitialized = true;
    }

    @Override
    public final void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4711 && resultCode == RESULT_OK && data != null && readRegions(data.getStringExtra("selected_regions_json"))) {
            regionsEdited = true;
            updateRegionsText();
        }
    }

    /** Leaves at once when nothing changed, else asks first. */
    public final void confirmExit() {
        if (formState().equals(snapshot)) {
            finish();
            return;
        }
        DialogUtil.showDialog(this, null, getString(R.string.ms_product_link_discard), getString(android.R.string.ok),
                getString(android.R.string.cancel), new ActionDialogClickListener(4, this));
    }

    /**
     * Works out the market scope from the link's shop, once per link; while the user has not
     * picked regions, the regions follow it (China for a domestic shop, else GLOBAL).
     */
    public final void detectScope() {
        if (marketScope != null) {
            return;
        }
        String link = StringUtils.getTrimmedText(linkEdit);
        if (link.isEmpty()) {
            return;
        }
        String host = Uri.parse(link).getHost();
        host = host != null ? host.toLowerCase(Locale.US) : "";
        boolean domestic = false;
        for (String suffix : DOMESTIC_HOSTS) {
            domestic |= host.equals(suffix) || host.endsWith(suffix.startsWith(".") ? suffix : "." + suffix);
        }
        marketScope = domestic ? "domestic" : "global";
        if (!regionsEdited) {
            selectedRegions.clear();
            selectedRegions.add(domestic ? "CN" : "GLOBAL");
            updateRegionsText();
        }
    }

    /** The picked image, else the image link, in the preview. */
    public final void updateImagePreview() {
        Object source = imageUri != null ? imageUri : imageUrl;
        if (source == null) {
            imagePreview.setImageDrawable(null);
            return;
        }
        Glide.with(this).load(source).centerCrop().into(imagePreview);
    }

    /** The selected region codes as a JSON array text, or null when none is selected. */
    public final String serializeRegions() {
        if (selectedRegions.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String code : selectedRegions) {
            array.put(code);
        }
        return array.toString();
    }

    private boolean readRegions(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONArray array = new JSONArray(json);
            selectedRegions.clear();
            for (int i = 0; i < array.length(); i++) {
                String code = array.optString(i, "").trim().toUpperCase(Locale.ROOT);
                if (!code.isEmpty()) {
                    selectedRegions.add(code);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void updateRegionsText() {
        String names = selectedRegions.isEmpty() ? getString(R.string.region_global) : regionLabels(this, selectedRegions);
        regionsText.setText(getString(R.string.ms_product_link_regions, names));
    }

    /** The region codes by their labels: GLOBAL as the link cards word it, a country by its name in the app's language. */
    public static String regionLabels(Context context, Iterable<String> codes) {
        ArrayList<String> labels = new ArrayList<>();
        for (String code : codes) {
            labels.add("GLOBAL".equals(code) ? context.getString(R.string.region_global)
                    : new Locale("", code).getDisplayCountry(context.getResources().getConfiguration().getLocales().get(0)));
        }
        return TextUtils.join(", ", labels);
    }

    private String formState() {
        return StringUtils.getTrimmedText(nameEdit) + '\n' + StringUtils.getTrimmedText(linkEdit) + '\n'
                + StringUtils.getTrimmedText(descriptionEdit) + '\n' + imageUri + '\n' + imageUrl + '\n' + selectedRegions;
    }

    private EditText input(int hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        return edit;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
