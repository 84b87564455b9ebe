/*
 * Glide request listener that decides what an ImageView shows when a load fails. Success returns
 * false, so Glide sets the resource itself. Failure returns true in both branches, so Glide
 * applies no error drawable; instead the fallback Runnable is posted unless useCache is set and
 * the view already holds a drawable.
 */
package app.mall;


import android.widget.ImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GlideFallbackListener implements RequestListener {
   public final boolean useCache;
   public final ImageView imageView;
   public final Runnable fallback;

   public GlideFallbackListener(boolean useCache, ImageView imageView, Runnable fallback) {
      this.useCache = useCache;
      this.imageView = imageView;
      this.fallback = fallback;
   }

   @Override
   public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean firstResource) {
      return false;
   }

   @Override
   public final boolean onLoadFailed(GlideException error, Object model, Target target, boolean firstResource) {
      if (error != null) {
         error.getMessage();
      }

      // With useCache, the image already on screen is kept. Posting runs fallback on the view's UI
      // thread.
      if (this.useCache && AvatarUtils.currentDrawableCopy(this.imageView) != null) {
         return true;
      } else {
         this.imageView.post(this.fallback);
         return true;
      }
   }
}
