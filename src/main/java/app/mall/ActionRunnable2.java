/*
 * Applies one deferred UI or state update per instance. A constructor records a case number, a
 * boolean outcome and a target, and run() switches on the number, casts the target to the type
 * that case needs and applies the outcome to it. Most cases touch views or activity fields
 * directly. Cases 11 and 12 instead call MallApi on the running thread and post the result back
 * through runOnUiThread as a BackgroundTaskRunnable. Cases 6, 7 and 13 skip their view work once
 * the activity is finishing.
 */
package app.mall;

import app.account.SessionStore;
import app.camera.preview.ViewDragUtils;
import app.deeplink.DeepLinkUtils;
import app.network.MultiTypeDelegate;
import app.ui.AudioSceneView;
import app.ui.PopupRunnable;
import app.ui.SpeedGaugeView;
import app.ui.SpeedToggleView;
import app.ui.WifiCameraView;
import app.ui.WifiFloatingButton;
import app.ui.handlers.ActionBroadcastReceiver;
import app.ui.handlers.BackgroundTaskRunnable;
import app.ui.handlers.MallProfileFragment;
import app.ui.handlers.UserHomeFragment;
import app.util.ToastHelper;
import ble.BleManager;
import ui.rockerbar.RockerBarModel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.raldevan.app.ui.AccountDeletionVerifyActivity;
import com.raldevan.app.ui.ChangePasswordActivity;
import com.raldevan.app.ui.MessageNotifyListActivity;
import com.raldevan.app.ui.MiniProgramActivity;
import com.raldevan.app.ui.ProfileVideoPreviewActivity;
import com.raldevan.app.ui.WalletActivity;
import com.ixrovik.sdk.WifiTransClient;

import org.json.JSONObject;

/**
 * Runs one of many UI or state updates, chosen by kind. target is cast to the type that kind
 * expects, so a mismatched kind and target fails with ClassCastException at run time. flag carries
 * the outcome or the new state. The CameraX and zxing-android-embedded code that the minified
 * build merged here runs from the library itself.
 */
public final class ActionRunnable2 implements Runnable {
   public final int kind;
   public final boolean flag;
   public final Object target;

   /**
    * Fixes the case number to 0, the avatar check.
    */
   public ActionRunnable2(ImageView imageView, boolean flag) {
      this.kind = 0;
      this.flag = flag;
      this.target = imageView;
   }

   /**
    * Fixes the case number to 13, the wallet update.
    */
   public ActionRunnable2(WalletActivity activity, boolean flag, String message) {
      this.kind = 13;
      this.target = activity;
      this.flag = flag;
   }

   /**
    * A kind without its own case does nothing.
    */
   public ActionRunnable2(Object target, boolean flag, int kind) {
      this.kind = kind;
      this.target = target;
      this.flag = flag;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0: {
         boolean flag = this.flag;
         ImageView imageView = (ImageView)this.target;
         // The default avatar is shown on failure, and also on success when the ImageView still
         // holds no drawable. Only a success with a drawable already in place leaves the view
         // alone.
         if (!flag || AvatarUtils.currentDrawableCopy(imageView) == null) {
            AvatarUtils.showDefaultAvatar(imageView);
         }
         return;
      }
      case 1: {
         AudioSceneView view = (AudioSceneView)this.target;
         boolean flag = this.flag;
         // loading is cleared whatever the outcome. Only a failure shows the string resource
         // through showMessage.
         view.loading = false;
         if (!flag) {
            view.showMessage(view.stringOf(2131888122));
         }
         return;
      }
      case 2: {
         boolean flag = this.flag;
         SpeedGaugeView view = (SpeedGaugeView)this.target;
         if (flag) {
            // Only success acts. The pointer is set to 203 degrees, and when lowCommand is
            // non-empty and the BLE manager exists and is connected, that hex command is sent and
            // then followed by sendCommand. Any exception from the BLE calls is swallowed, so the
            // pointer change stands even when sending fails.
            view.setPointerAngle(203.0F);
            String command = view.lowCommand;
            if (command != null && !command.isEmpty()) {
               try {
                  BleManager manager = BleManager.getInstance(view.getContext());
                  if (manager != null && manager.isConnected()) {
                     manager.sendHex(view.lowCommand, false, false);
                     SpeedGaugeView.sendCommand(manager);
                  }
               } catch (Exception e) {
               }
            }
         }
         return;
      }
      case 3: {
         SpeedToggleView view = (SpeedToggleView)this.target;
         if (this.flag) {
            // A true flag calls setActive(false, true), while false leaves the toggle untouched.
            view.setActive(false, true);
         }
         return;
      }
      case 4: {
         WifiFloatingButton button = (WifiFloatingButton)this.target;
         boolean flag = this.flag;
         // true when auto-hide was just switched on
         boolean turnedOn = flag && !button.changable;
         button.changable = flag;
         try {
            PopupWindow popup = button.menuPopup;
            // wasShowing is read before the dismiss below, because after it the popup is gone and
            // the answer would always be false.
            boolean wasShowing = popup != null && popup.isShowing();
            PopupWindow current = button.menuPopup;
            if (current != null) {
               try {
                  current.dismiss();
               } catch (Exception e) {
               }
            }
            // The popup is dropped and rebuilt on every call, whether or not it was showing.
            button.menuPopup = null;
            button.buildPopup();
            if (wasShowing || turnedOn) {
               // Reopening needs the button to have a size. With width and height above 0,
               // checkPrivacyConsent runs with a PopupRunnable of case 5; otherwise only flagged
               // is set.
               if (button.getWidth() > 0 && button.getHeight() > 0) {
                  button.checkPrivacyConsent(false, new PopupRunnable(button, 5));
               } else {
                  button.flagged = true;
               }
            }
         } catch (Exception e) {
         }
         return;
      }
      case 5: {
         WifiCameraView view = (WifiCameraView)this.target;
         try {
            // Making the view visible comes first. If that throws, alpha and preview are not
            // touched.
            view.setVisibility(0);
         } catch (Exception e) {
            return;
         }
         boolean flag = this.flag;
         // false leaves the view visible but fully transparent rather than hidden. In both cases
         // it takes no clicks or focus, and only true resumes the preview.
         float alpha = flag ? 1.0F : 0.0F;
         try {
            view.setAlpha(alpha);
            view.setClickable(false);
            view.setFocusable(false);
            if (flag) {
               view.resumePreview();
            }
         } catch (Exception e) {
         }
         return;
      }
      case 6: {
         AccountDeletionVerifyActivity activity = (AccountDeletionVerifyActivity)this.target;
         if (!activity.isFinishing()) {
            boolean flag = this.flag;
            activity.hasPassword = flag;
            // 0 and 8 are View.VISIBLE and View.GONE, so the password field and its hint appear
            // only when flag is true, and hasPassword records the same value.
            activity.passwordLayout.setVisibility(flag ? 0 : 8);
            activity.passwordHint.setVisibility(flag ? 0 : 8);
         }
         return;
      }
      case 7: {
         ChangePasswordActivity activity = (ChangePasswordActivity)this.target;
         if (!activity.isFinishing()) {
            // Forced mode plus success finishes the activity, and forced mode plus failure calls
            // setChangeMode(false). Outside forced mode, the change mode follows flag. Every path
            // that keeps the activity open re-enables submit.
            boolean finishOnSuccess = activity.isForcedSet;
            boolean flag = this.flag;
            if (finishOnSuccess && flag) {
               activity.finish();
            } else if (finishOnSuccess) {
               activity.setChangeMode(false);
               activity.submitButton.setEnabled(true);
            } else {
               activity.setChangeMode(flag);
               activity.submitButton.setEnabled(true);
            }
         }
         return;
      }
      case 8: {
         MessageNotifyListActivity activity = (MessageNotifyListActivity)this.target;
         // The refresh button is re-enabled before either branch, so it is usable again after
         // success and failure alike. Failure and success each show a different string resource.
         activity.refreshButton.setEnabled(true);
         if (!this.flag) {
            ToastHelper.show(activity, activity.getString(2131887228), 0);
         } else {
            // Success marks each loaded item read in place, setting both the read boolean and
            // readFlag 1, then redraws the list. A put that throws skips only that item.
            for (JSONObject message : activity.items) {
               try {
                  message.put("read", true);
                  message.put("readFlag", 1);
               } catch (Exception e) {
               }
            }
            activity.adapter.notifyDataSetChanged();
            ToastHelper.show(activity, activity.getString(2131887226), 0);
         }
         return;
      }
      case 9: {
         MiniProgramActivity activity = (MiniProgramActivity)this.target;
         ViewGroup container;
         View overlay;
         try {
            // A missing container, or any exception during the lookup, ends the case with no
            // change.
            container = (ViewGroup)activity.findViewById(2131297284);
            if (container == null) {
               return;
            }
            overlay = container.findViewWithTag("SpeedDisplayOverlay");
         } catch (Exception e) {
            return;
         }
         boolean flag = this.flag;
         try {
            // true creates the overlay on first use and afterwards only shows it again. false
            // hides an existing overlay and never creates one.
            if (flag) {
               if (overlay == null) {
                  activity.addSpeedOverlay(container, RockerBarModel.speedConfig);
               } else {
                  overlay.setVisibility(0);
               }
            } else if (overlay != null) {
               overlay.setVisibility(8);
            }
         } catch (Exception e) {
         }
         return;
      }
      case 10:
         MallProfileFragment.resetPullState((MallProfileFragment)this.target, this.flag);
         return;
      case 11: {
         ProfileVideoPreviewActivity activity = (ProfileVideoPreviewActivity)this.target;
         // The request runs on whatever thread calls run(). The result and flag then go to the UI
         // thread as BackgroundTaskRunnable case 7.
         String token = SessionTokenCache.getSessionToken(activity);
         ApiResult result = MallApi.previewVideo(activity.draftId, token);
         activity.runOnUiThread(new BackgroundTaskRunnable(activity, result, this.flag, 7));
         return;
      }
      case 12: {
         UserHomeFragment fragment = (UserHomeFragment)this.target;
         Context ctx = fragment.getContext();
         // No context means no request is made. If the fragment has no activity after the call,
         // the result is dropped; otherwise it is posted as BackgroundTaskRunnable case 8.
         if (ctx == null) {
            return;
         }
         ApiResult result = MallApi.userHome(AvatarUtils.sessionKeyOf(SessionStore.getInstance(ctx)), fragment.openid);
         Activity host = fragment.getActivity();
         if (host != null) {
            host.runOnUiThread(new BackgroundTaskRunnable(fragment, result, this.flag, 8));
         }
         return;
      }
      case 13: {
         WalletActivity activity = (WalletActivity)this.target;
         // queryInProgress is cleared before the finishing check, so it is reset even when the
         // activity is closing.
         activity.queryInProgress.set(false);
         if (!activity.isFinishing()) {
            if (this.flag) {
               // Success clears the pending payment fields. Failure keeps them and re-enables
               // the button. The balance is refreshed either way.
               activity.orderNo = null;
               activity.payUrl = null;
               activity.sessionKey = null;
               activity.onPayFailed(activity.getString(2131888237), true);
               activity.fetchBalance();
            } else {
               activity.paymentInProgress.set(false);
               activity.rechargeButton.setEnabled(true);
               activity.updatePayButton();
               activity.fetchBalance();
            }
         }
         return;
      }
      case 19:
         WifiTransClient.dispatchRecordState((WifiTransClient)this.target, this.flag);
         return;
      }
   }
}
