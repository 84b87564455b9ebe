/*
 * Handles the buttons of the product link edit screen, chosen by the id given at construction:
 * exiting, submitting, picking an image, hiding the image-link controls, applying an image link,
 * and opening the region picker. Submission checks the form in a fixed order and locks the screen
 * through isSubmitting and a dimmed action button. It then passes the collected values to a
 * ProductLinkSubmitTask on the activity's executor.
 */
package app.ui.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.media2.ImageUtils;
import app.runner.StringUtils;
import app.util.ToastHelper;

import com.raldevan.app.ui.EnterpriseProductLinkEditActivity;
import com.raldevan.app.ui.EnterpriseProductLinkRegionsActivity;

import java.util.Locale;

public final class ProductLinkClickListener implements View.OnClickListener {
    public final int id;
    public final EnterpriseProductLinkEditActivity activity;

    public ProductLinkClickListener(EnterpriseProductLinkEditActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        EnterpriseProductLinkEditActivity activity = this.activity;
        switch (id) {
            case 0: {
                int flag = EnterpriseProductLinkEditActivity.FLAG_NONE;
                activity.confirmExit();
                break;
            }
            case 1: {
                int flag = EnterpriseProductLinkEditActivity.FLAG_NONE;
                // The keyboard is hidden first so it does not cover any toast shown by the checks
                // below.
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
                activity.detectScope();
                // While a submission is in flight a second tap stops here, so the task is not
                // queued twice.
                if (activity.isSubmitting) break;
                // If the image-link field is still shown and holds an http or https address, that
                // address is adopted as the image before validation, so a typed but unapplied link
                // is not lost. Any other value there is left alone and no message is shown.
                if (activity.clearImageButton.getVisibility() == 0) {
                    String remark = StringUtils.getTrimmedText(activity.remarkEdit);
                    String trimmed = remark.toLowerCase(Locale.US);
                    if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
                        activity.imageUri = null;
                        activity.imageUrl = remark;
                        activity.clearImageButton.setVisibility(8);
                        activity.updateImagePreview();
                    }
                }
                String name = StringUtils.getTrimmedText(activity.nameEdit);
                String productUrl = StringUtils.getTrimmedText(activity.linkEdit);
                String sortWeight = StringUtils.getTrimmedText(activity.descriptionEdit);
                if (TextUtils.isEmpty(name)) {
                    Handler mainHandler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(2131886949), 0);
                } else {
                    String productUrlLower = productUrl.toLowerCase(Locale.US);
                    if (!productUrlLower.startsWith("http://") && !productUrlLower.startsWith("https://")) {
                        Handler mainHandler = ToastHelper.mainHandler;
                        ToastHelper.showToast(activity, activity.getString(2131886950), 0);
                    } else {
                        Uri image = activity.imageUri;
                        String imageUrl = activity.imageUrl;
                        // An image is required only when productId is zero or less; a product with
                        // a positive id may be saved with neither a picked Uri nor an image URL.
                        if (activity.productId <= 0L && image == null && TextUtils.isEmpty(imageUrl)) {
                            Handler mainHandler = ToastHelper.mainHandler;
                            ToastHelper.showToast(activity, activity.getString(2131886947), 0);
                        } else {
                            // The form is locked before the region check. If no region is selected
                            // the lock is undone at once, so the button returns to full opacity
                            // and can be tapped again.
                            activity.isSubmitting = true;
                            activity.actionButton.setEnabled(false);
                            activity.actionButton.setAlpha(0.55F);
                            if (activity.selectedRegions.isEmpty()) {
                                ToastHelper.showToast(activity, "请至少选择一个投放地区", 0);
                                activity.isSubmitting = false;
                                activity.actionButton.setEnabled(true);
                                activity.actionButton.setAlpha(1.0F);
                            } else {
                                long productId = activity.productId;
                                String regions = activity.serializeRegions();
                                ProductLinkSubmitTask task = new ProductLinkSubmitTask(
                                    activity, productId, imageUrl, image, name, productUrl, sortWeight, regions
                                );
                                // The work runs on the activity's executor instead of the click
                                // thread. The picked Uri and the image URL are both passed as they
                                // stand, and either may be null or empty.
                                activity.executor.execute(task);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                // Image choice is blocked during submission; the two options are built from string
                // resources in this order and the pick is handled by ProductLinkPickCallback.
                if (activity.isSubmitting) break;
                String cap = activity.getString(2131886935);
                String sel = activity.getString(2131886938);
                CharSequence[] options = new CharSequence[]{cap, sel};
                ProductLinkPickCallback callback = new ProductLinkPickCallback(activity);
                ImageUtils.showChoiceDialog(activity, options, callback);
                break;
            }
            case 3: {
                int flag = EnterpriseProductLinkEditActivity.FLAG_NONE;
                activity.clearImageButton.setVisibility(8);
                break;
            }
            case 4: {
                // Unlike the adoption step in the submit path, an invalid link here shows its own
                // error toast. A valid link replaces any picked Uri and hides the link controls.
                String link = StringUtils.getTrimmedText(activity.remarkEdit);
                String linkLower = link.toLowerCase(Locale.US);
                if (!linkLower.startsWith("http://") && !linkLower.startsWith("https://")) {
                    Handler mainHandler = ToastHelper.mainHandler;
                    ToastHelper.showToast(activity, activity.getString(2131886948), 0);
                } else {
                    activity.imageUri = null;
                    activity.imageUrl = link;
                    activity.clearImageButton.setVisibility(8);
                    activity.updateImagePreview();
                }
                break;
            }
            default: {
                int flag = EnterpriseProductLinkEditActivity.FLAG_NONE;
                String regions = activity.serializeRegions();
                Intent intent = new Intent(activity, EnterpriseProductLinkRegionsActivity.class);
                // The current regions are attached only when serializeRegions returns non-null.
                // The picker's result comes back to the activity's onActivityResult with request
                // code 4711.
                if (regions != null) {
                    intent.putExtra("selected_regions_json", regions);
                }
                activity.startActivityForResult(intent, 4711);
                break;
            }
         }
   }
}
