/*
 * Runnable that performs one of several actions on a WifiFloatingButton, chosen by index. The
 * actions are: toggling its menu popup, stepping its dialog through the state field, flipping
 * VisibilityBroadcaster's shared visible flag, or opening the system Wi-Fi settings. Cases 0 and 1
 * hand a new PopupRunnable with index 5 or 3 to checkPrivacyConsent as the follow-up, so one
 * instance can schedule another. DialogUtil.wifiSettingsOpen is set while settings are being
 * opened, and cleared when that fails or when the dialog is shown or closed.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.PopupWindow;

import app.account.DialogUtil;

public final class PopupRunnable implements Runnable {
    public final WifiFloatingButton owner;

    public final int index;

    public PopupRunnable(WifiFloatingButton returnValue, int index) {
        super();
        this.index = index;
        this.owner = returnValue;
    }

    @Override
    public final void run() {
        WifiFloatingButton returnValue = this.owner;
        int thumbnailNumber = this.index;
        switch (thumbnailNumber) {
            case 0: {
                // Hands index 5, the menu toggle, to checkPrivacyConsent as its follow-up action.
                returnValue.checkPrivacyConsent(false, new PopupRunnable(returnValue, 5));
                break;
            }
            case 1: {
                returnValue.dismissPopup();
                returnValue.checkPrivacyConsent(true, new PopupRunnable(returnValue, 3));
                break;
            }
            case 2: {
                returnValue.dismissPopup();
                // Flips the shared flag, so two runs restore the original visibility.
                VisibilityBroadcaster.setOverallVisible(!VisibilityBroadcaster.overallVisible);
                break;
            }
            case 3: {
                DialogUtil.wifiSettingsOpen = false;
                // The dialog restarts at step 1 and is shown only if showDialog produced one.
                returnValue.state = 1;
                returnValue.showDialog();
                if (returnValue.dialog != null) {
                    returnValue.updateDialogContent();
                    returnValue.dialog.show();
                }
                break;
            }
            case 4: {
                returnValue.showDialog();
                if (returnValue.dialog != null) {
                    returnValue.updateDialogContent();
                    try {
                        // Unlike case 3, a failure to show the dialog is swallowed here.
                        returnValue.dialog.show();
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case 5: {
                PopupWindow popup = returnValue.menuPopup;
                if (popup == null) {
                    // The popup is built lazily; if building still leaves it null, nothing
                    // happens.
                    returnValue.buildPopup();
                }
                PopupWindow popup2 = returnValue.menuPopup;
                if (popup2 == null) {
                    break;
                } else if (popup2.isShowing()) {
                    // A second trigger while the popup is showing closes it, so this case works as
                    // a toggle.
                    returnValue.menuPopup.dismiss();
                    break;
                } else {
                    int[] pos = new int[2];
                    returnValue.getLocationInWindow(pos);
                    float oneDp = TypedValue.applyDimension(1, 1.0f, returnValue.getResources().getDisplayMetrics());
                    // Before layout the height is 0, so 20 dp is used instead.
                    int height = returnValue.getHeight() > 0 ? returnValue.getHeight() : (int) (20.0f * oneDp);
                    int width;
                    try {
                        PopupWindow popup3 = returnValue.menuPopup;
                        if (popup3 != null) {
                            View contentView = popup3.getContentView();
                            if (contentView != null) {
                                // Both specs are UNSPECIFIED (mode 0), which gives the content's
                                // natural width for placing the popup to the left of the button;
                                // any failure uses width 0.
                                contentView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
                                width = Math.max(contentView.getMeasuredWidth(), 0);
                            } else {
                                width = 0;
                            }
                        } else {
                            width = 0;
                        }
                    } catch (Exception ignored) {
                        width = 0;
                    }
                    // Place the popup to the left of the button, centred on a 28dp row
                    int x = pos[0] - width - ((int) (oneDp * 6.0f)) - ((int) (4.0f * oneDp));
                    int rowHeight = (int) (28.0f * oneDp);
                    // With pos[1] = 100, height 40 and rowHeight 56: y = 100 + 40 - (-8) - 56 + 4
                    // + 2 = 98.
                    int y = pos[1] + height - (height - rowHeight) / 2 - rowHeight + ((int) (2.0f * oneDp)) + ((int) (oneDp * 1.0f));
                    returnValue.menuPopup.showAtLocation(returnValue, 0, x, y);
                    // Calling update with -1 for width and height keeps the popup's size and pins
                    // it to the same x and y.
                    returnValue.menuPopup.update(x, y, -1, -1);
                    break;
                }
            }
            case 6: {
                // Steps the dialog back one state, never below 1.
                returnValue.state = Math.max(1, returnValue.state - 1);
                returnValue.updateDialogContent();
                break;
            }
            default: {
                // Index 7 and any other unlisted index land here: in state 1 it opens Wi-Fi
                // settings, otherwise it closes the dialog.
                if (returnValue.state == 1) {
                    DialogUtil.wifiSettingsOpen = true;
                    try {
                        Context ctx = returnValue.getContext();
                        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                        if (!(ctx instanceof Activity)) {
                            // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed to start
                            // an activity from a context that is not an Activity.
                            intent.addFlags(268435456);
                        }
                        ctx.startActivity(intent);
                    } catch (Exception ignored) {
                        // If the Wi-Fi settings screen cannot be opened, the general settings
                        // screen is tried instead.
                        try {
                            Context ctx2 = returnValue.getContext();
                            Intent intent2 = new Intent("android.settings.SETTINGS");
                            if (!(ctx2 instanceof Activity)) {
                                intent2.addFlags(268435456);
                            }
                            ctx2.startActivity(intent2);
                        } catch (Exception ignored2) {
                            // Both attempts failed, so the flag is cleared again.
                            DialogUtil.wifiSettingsOpen = false;
                        }
                    }
                } else {
                    DialogUtil.wifiSettingsOpen = false;
                    Dialog dialog = returnValue.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                break;
            }
        }
    }
}
