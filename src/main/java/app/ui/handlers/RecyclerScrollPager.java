package app.ui.handlers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raldevan.app.ui.MessageNotifyListActivity;
import com.raldevan.app.ui.ProfileLikesDetailActivity;
import com.raldevan.app.ui.ProfileLikesLikersActivity;
import com.raldevan.app.ui.ProfileRelationsActivity;
import com.raldevan.app.ui.WalletLedgerActivity;

/**
 * kind picks both the type target is cast to and the paging rule. A target of the wrong type for
 * its kind throws ClassCastException on the first scroll.
 */
public final class RecyclerScrollPager extends RecyclerView.OnScrollListener {
   public final int kind;
   public final Object target;

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      switch(this.kind) {
      case 0: {
         // Only downward scrolls can trigger paging.
         if (dy > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (layoutManager != null) {
               int lastPosition = layoutManager.findLastVisibleItemPosition();
               MessageNotifyListActivity activity = (MessageNotifyListActivity)this.target;
               // Pages within three items of the end: with 20 items, position 17 triggers. With
               // fewer than 3 items any non-negative position triggers. No in-flight check happens
               // here.
               if (lastPosition >= activity.items.size() - 3) {
                  activity.loadNextPage();
               }
            }
         }

         return;
      }
      case 1: {
         if (dy > 0) {
            ProfileLikesDetailActivity activity = (ProfileLikesDetailActivity)this.target;
            if (activity.hasMore && !activity.loading) {
               LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
               if (layoutManager != null) {
                  int lastPosition = layoutManager.findLastVisibleItemPosition();
                  int size;
                  if ("comment".equals(activity.mode)) {
                     size = activity.comments.size();
                  } else {
                     size = activity.likes.size();
                  }

                  if (lastPosition >= size - 3) {
                     // page is incremented before loadData(false), so the load sees the next page
                     // number.
                     ++activity.page;
                     activity.loadData(false);
                  }
               }
            }
         }

         return;
      }
      case 2: {
         if (dy > 0) {
            ProfileLikesLikersActivity activity = (ProfileLikesLikersActivity)this.target;
            if (activity.hasMore && !activity.loading) {
               LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
               if (layoutManager != null && layoutManager.findLastVisibleItemPosition() >= activity.likers.size() - 3) {
                  ++activity.page;
                  activity.load(false);
               }
            }
         }
         break;
      }
      case 3: {
         if (dy > 0) {
            ProfileRelationsActivity activity = (ProfileRelationsActivity)this.target;
            // The following tab with the mutual filter never pages from here, whatever hasMore
            // says.
            if (activity.hasMore && !activity.loading && (!"following".equals(activity.currentTab) || !"mutual".equals(activity.currentFilter))) {
               LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
               if (layoutManager != null && layoutManager.findLastVisibleItemPosition() >= activity.visibleItems.size() - 3) {
                  ++activity.nextPage;
                  activity.loadPage(false, false);
               }
            }
         }
         break;
      }
      case 4: {
         if (dy > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            if (layoutManager != null) {
               int lastPosition = layoutManager.findLastVisibleItemPosition();
               WalletLedgerActivity activity = (WalletLedgerActivity)this.target;
               // The ledger uses a margin of two sections instead of three.
               if (lastPosition >= activity.sections.size() - 2) {
                  activity.loadPage();
               }
            }
         }
         break;
      }
      default: {
         // Recomputes which scrollbars are needed and where their thumbs sit.
         int horizontalOffset = recyclerView.computeHorizontalScrollOffset();
         int verticalOffset = recyclerView.computeVerticalScrollOffset();
         U1.s_2 scroller = (U1.s_2)this.target;
         int verticalRange = scroller.s.computeVerticalScrollRange();
         int height = scroller.r;
         int minimumRange = scroller.a;
         boolean visible;
         // An axis needs content longer than the view and a view extent of at least a.
         if (verticalRange - height > 0 && height >= minimumRange) {
            visible = true;
         } else {
            visible = false;
         }

         scroller.t = visible;
         int horizontalRange = scroller.s.computeHorizontalScrollRange();
         int width = scroller.q;
         if (horizontalRange - width > 0 && width >= minimumRange) {
            visible = true;
         } else {
            visible = false;
         }

         scroller.u = visible;
         if (!scroller.t && !visible) {
            if (scroller.v != 0) {
               scroller.l(0);
            }
         } else {
            if (scroller.t) {
               // Reached only when t is true, so verticalRange exceeds height. Height 1000, range
               // 4000, offset 1500 gives l = 2000 * 1000 / 4000 = 500 and k = min(1000, 250) =
               // 250.
               scroller.l = (int)(((float)height / 2.0F + (float)verticalOffset) * (float)height / (float)verticalRange);
               // height * height is int arithmetic and overflows for heights above 46340.
               scroller.k = Math.min(height, height * height / verticalRange);
            }

            if (scroller.u) {
               scroller.o = (int)(((float)width / 2.0F + (float)horizontalOffset) * (float)width / (float)horizontalRange);
               scroller.n = Math.min(width, width * width / horizontalRange);
            }

            int state = scroller.v;
            if (state == 0 || state == 1) {
               scroller.l(1);
            }
         }
      }
      }

   }

   public RecyclerScrollPager(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }
}
