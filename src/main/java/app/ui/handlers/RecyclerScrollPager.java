/*
 * Loads the next page of a list when the user scrolls down near its end, for five screens chosen
 * by kind. Each case acts only on downward scrolls, reads the last visible position from a
 * LinearLayoutManager, and compares it with the size of the list behind that screen. Kinds 1 to 3
 * also check hasMore and loading, advance the page counter themselves, then ask the screen to
 * load. Kinds 0 and 4 call the screen's load method with no hasMore, loading or page check here.
 */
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
 * its kind throws ClassCastException on the first scroll. RecyclerView's own fast-scroller code that
 * the minified build merged here runs from the library itself.
 */
public final class RecyclerScrollPager extends RecyclerView.OnScrollListener {
   public final int kind;
   public final Object target;

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      switch(this.kind) {
      case 0: {
         // dy is positive only when scrolling toward later items, so upward scrolls and the 0 that
         // RecyclerView reports after a layout change never trigger a load.
         if (dy > 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            // getLayoutManager returns null before a manager is set, and the cast fails for a
            // manager that is not a LinearLayoutManager or a subclass of it.
            if (layoutManager != null) {
               int lastPosition = layoutManager.findLastVisibleItemPosition();
               MessageNotifyListActivity activity = (MessageNotifyListActivity)this.target;
               // Threshold of 3: with 20 items, reaching position 17 loads. A result of -1 from an
               // empty view passes only when the list has at most 2 items. Each further scroll
               // event past this point calls loadNextPage again.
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
            // page moves only while hasMore is true and loading is false at the moment of this
            // scroll event.
            if (activity.hasMore && !activity.loading) {
               LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
               if (layoutManager != null) {
                  int lastPosition = layoutManager.findLastVisibleItemPosition();
                  int size;
                  // The comment mode counts comments, and any other mode, including null, counts
                  // likes, so the threshold follows the list that mode selects.
                  if ("comment".equals(activity.mode)) {
                     size = activity.comments.size();
                  } else {
                     size = activity.likes.size();
                  }

                  if (lastPosition >= size - 3) {
                     // page is advanced before loadData(false) runs, so loadData sees the next
                     // page number.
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
            // Paging is skipped only when the tab is following and the filter is mutual at the
            // same time; either condition alone still pages.
            if (activity.hasMore && !activity.loading && (!"following".equals(activity.currentTab) || !"mutual".equals(activity.currentFilter))) {
               LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
               // Compares against visibleItems, so the threshold follows the size of that list.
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
               // The ledger uses a threshold of 2 on sections: with 10 sections, position 8 or
               // later loads.
               if (lastPosition >= activity.sections.size() - 2) {
                  activity.loadPage();
               }
            }
         }
         break;
      }
      }

   }

   public RecyclerScrollPager(int kind, Object target) {
      super();
      this.kind = kind;
      this.target = target;
   }
}
