package app.mall;

import app.image.ImageLoadOptions;
import app.load.LoadException;
import app.target.LoadTarget;

import android.widget.ImageView;

/**
 * On failure, the current drawable is kept when useCache is set and the view has one. Otherwise
 * fallback is posted to the view's thread.
 */
public final class GlideFallbackListener implements ImageLoadOptions {
   public final boolean useCache;
   public final ImageView imageView;
   public final Runnable fallback;

   public GlideFallbackListener(boolean useCache, ImageView imageView, Runnable fallback) {
      this.useCache = useCache;
      this.imageView = imageView;
      this.fallback = fallback;
   }

   @Override
   public final boolean onReady(Object resource, Object model, LoadTarget target, int dataSource, boolean firstResource) {
      // Returning false leaves normal handling of the loaded resource in place.
      return false;
   }

   @Override
   public final boolean onFailed(LoadException error, Object model, LoadTarget target, boolean firstResource) {
      if (error != null) {
         error.getMessage();
      }

      // Both branches return true, reporting the failure as handled here.
      if (this.useCache && AvatarUtils.currentDrawableCopy(this.imageView) != null) {
         return true;
      } else {
         this.imageView.post(this.fallback);
         return true;
      }
   }
}
