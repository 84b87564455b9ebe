/*
 * ItemTouchHelper callback that allows left swipes only and no dragging. While an item is being
 * swiped, it paints a coloured strip with a centred label. A finished swipe opens a confirmation
 * dialog: the positive button gets the item and its position, while the negative button and cancel
 * get only the position.
 */
package app.ui.handlers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ClickActionListener;

import org.json.JSONObject;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.recyclerview.widget.ItemTouchHelper;

public final class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
   public final MiniProgramHomeFragment owner;
   public final Paint paint;

   public SwipeDeleteCallback(MiniProgramHomeFragment owner) {
      // 0 drag directions and swipe direction 4, which is ItemTouchHelper.LEFT.
      super(0, 4);
      // One Paint is reused on every frame, so the colour and text settings are set again on each
      // draw.
      this.paint = new Paint();
      this.owner = owner;
   }

   @Override
   public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
      // actionState 1 is ACTION_STATE_SWIPE and a negative dX means moving left; any other state
      // or direction gets default drawing only.
      if (actionState == 1 && dX < 0.0F) {
         // Draws the red delete area revealed behind the item while swiping left
         View itemView = viewHolder.itemView;
         float right = (float)itemView.getRight();
         // The strip runs from the item's right edge back by the swipe distance: with right 1080
         // and dX -200, left is 880.
         float left = right + dX;
         this.paint.setColor(-50384);
         canvas.drawRect(left, (float)itemView.getTop(), right, (float)itemView.getBottom(), this.paint);
         this.paint.setColor(-1);
         this.paint.setTextSize(40.0F);
         this.paint.setTextAlign(Paint.Align.CENTER);
         float top = (float)itemView.getTop();
         float height = (float)itemView.getHeight();
         float descent = this.paint.descent();
         float ascent = this.paint.ascent();
         // Centred horizontally in the strip; the baseline is moved by -(descent + ascent) / 2, so
         // with ascent -37 and descent 10 it sits 13.5 below the item's centre and the text looks
         // vertically centred.
         canvas.drawText(this.owner.getString(2131886540), (left + right) / 2.0F, top + height / 2.0F - (descent + ascent) / 2.0F, this.paint);
         // The base class still moves the item itself, after the strip is drawn behind it.
         super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      } else {
         super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }
   }

   @Override
   public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
      // Always false, so items are never reordered.
      return false;
   }

   @Override
   public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      int position = viewHolder.getAdapterPosition();
      // -1 is RecyclerView.NO_POSITION; a swipe on a holder no longer bound to a position is
      // ignored.
      if (position != -1) {
         MiniProgramHomeFragment fragment = this.owner;
         NearbyUsersAdapter adapter = fragment.adapter;
         JSONObject item;
         // Bounds-checked, so an out-of-range position passes a null item to the delete listener.
         if (position >= 0 && position < adapter.items.size()) {
            item = (JSONObject)adapter.items.get(position);
         } else {
            item = null;
         }

         MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
         builder.setTitle(2131887094);
         builder.setMessage(2131887093);
         builder.setPositiveButton(2131886540, new ClickActionListener(this, item, position));
         // Cancel and the negative button both receive the swiped position.
         builder.setNegativeButton(2131886500, new DialogClickListener2(this, position));
         DialogCancelListener cancelListener = new DialogCancelListener(this, position);
         builder.setOnCancelListener(cancelListener);
         builder.show();
      }
   }
}
