/*
 * Static helpers that cut a URL down to scheme, authority and path, and that validate
 * six-character codes. They also pick a bar height in dp: first from a measured view, then from a
 * dimension resource, then a fixed default.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;
import java.util.regex.Pattern;

public abstract class AppUtils {
   public static final Pattern CODE_PATTERN = Pattern.compile("^[A-Za-z][A-Za-z0-9]{5}$");

   public static Uri parseUri(String url) {
      String raw;
      if (url != null && !url.trim().isEmpty()) {
         raw = url.trim();
      } else {
         raw = app.net.UrlConnections.resolve("https://service.example/mobile/");
      }

      Uri uri = Uri.parse(raw);
      return (new android.net.Uri.Builder()).scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).encodedPath(uri.getEncodedPath()).build();
   }

   public static boolean isValidCode(String value) {
      // The value is trimmed and uppercased first, so " ab12cd " passes as "AB12CD". Null becomes
      // empty and fails.
      String code = normalizeCode(value);
      return !code.isEmpty() && CODE_PATTERN.matcher(code).matches();
   }

   public static String normalizeCode(String value) {
      return value == null ? "" : value.trim().toUpperCase(Locale.ROOT);
   }

   public static int getBarHeightDp(FragmentActivity host) {
      DisplayMetrics systemMetrics = Resources.getSystem().getDisplayMetrics();
      if (systemMetrics != null && systemMetrics.density > 0.0F) {
         // The system density is only checked here; the host's density is used for the conversion.
      }
      float density = host.getResources().getDisplayMetrics().density;
      Context context = host;

      Activity activity;
      // Unwraps ContextWrapper base contexts until an Activity is found; since host is itself an
      // Activity, the first pass stops on it.
      while(true) {
         if (!(context instanceof ContextWrapper)) {
            activity = null;
            break;
         }

         if (context instanceof Activity) {
            activity = (Activity)context;
            break;
         }

         context = ((ContextWrapper)context).getBaseContext();
      }

      if (activity != null) {
         View target = activity.findViewById(2131296541);
         if (target != null && target.getHeight() > 0) {
            // View height minus bottom padding, in dp: 168 px at density 3 gives 56. Only values
            // from 40 to 80 are accepted, and anything under 50 is raised to 50, so 45 returns 50.
            int requestedHeight = Math.round(Math.max(0, target.getHeight() - target.getPaddingBottom()) / density);
            if (requestedHeight >= 40 && requestedHeight <= 80) {
               return Math.max(50, requestedHeight);
            }
         }
      }

      try {
         // Reached when the view is missing, unmeasured or out of range. An out-of-range or
         // unreadable dimension falls through to 56.
         int dimensionHeight = Math.round(host.getResources().getDimension(2131165288) / density);
         if (dimensionHeight >= 40 && dimensionHeight <= 80) {
            return dimensionHeight;
         }
      } catch (Exception ignored) {
      }

      return 56;
   }
}
