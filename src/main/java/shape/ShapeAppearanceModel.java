/*
 * Describes a shape by the treatment, size and edge of each of its four corners.
 * createFromAttributes and fromAttributeSet read these from styled theme attributes into a
 * ShapeAppearanceBuilder, with readCornerSize resolving each size. copy turns a model back into a
 * builder, and isRoundRect tests whether the shape is a plain rounded rectangle for given bounds.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import app.camera.preview.ViewDragUtils;
import res.Styleable;
import shape.CornerTreatment;

public final class ShapeAppearanceModel {
   /**
    * Each corner has three parts: a treatment, a size resolved against bounds, and an edge. The
    * no-argument constructor makes them round, zero-sized and EdgeTreatment(0).
    */
   public CornerTreatment topLeftCorner;
   public CornerTreatment topRightCorner;
   public CornerTreatment bottomRightCorner;
   public CornerTreatment bottomLeftCorner;
   public CornerSize topLeftSize;
   public CornerSize topRightSize;
   public CornerSize bottomRightSize;
   public CornerSize bottomLeftSize;
   public EdgeTreatment topLeftEdge;
   public EdgeTreatment topRightEdge;
   public EdgeTreatment bottomRightEdge;
   public EdgeTreatment bottomLeftEdge;

   public ShapeAppearanceModel() {
      this.topLeftCorner = new RoundCornerTreatment();
      this.topRightCorner = new RoundCornerTreatment();
      this.bottomRightCorner = new RoundCornerTreatment();
      this.bottomLeftCorner = new RoundCornerTreatment();
      this.topLeftSize = new AbsoluteCornerSize(0.0F);
      this.topRightSize = new AbsoluteCornerSize(0.0F);
      this.bottomRightSize = new AbsoluteCornerSize(0.0F);
      this.bottomLeftSize = new AbsoluteCornerSize(0.0F);
      this.topLeftEdge = new EdgeTreatment(0);
      this.topRightEdge = new EdgeTreatment(0);
      this.bottomRightEdge = new EdgeTreatment(0);
      this.bottomLeftEdge = new EdgeTreatment(0);
   }

   /**
    * Returns defaultSize when the attribute is absent or is neither a dimension nor a fraction.
    * Dimensions become whole pixels for the current display, and fractions are read against a base
    * of 1, so "50%" gives a RelativeCornerSize of 0.5.
    */
   public static CornerSize readCornerSize(TypedArray attributes, int index, CornerSize defaultSize) {
      TypedValue value = attributes.peekValue(index);
      if (value == null) {
         return defaultSize;
      } else if (value.type == 5) {
         // dimension value
         return new AbsoluteCornerSize(TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics()));
      } else {
         // fraction value
         return value.type == 6 ? new RelativeCornerSize(value.getFraction(1.0F, 1.0F)) : defaultSize;
      }
   }

   public static ShapeAppearanceBuilder createFromAttributes(Context context, int shapeAppearanceResId, int overlap, AbsoluteCornerSize defaultCornerSize) {
      // Layers the overlay style over the base style, so values set in the overlay win; overlap 0
      // means no overlay.
      ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, shapeAppearanceResId);
      if (overlap != 0) {
         contextThemeWrapper = new ContextThemeWrapper(contextThemeWrapper, overlap);
      }

      TypedArray a = contextThemeWrapper.obtainStyledAttributes(Styleable.SHAPE_APPEARANCE);

      ShapeAppearanceBuilder builder;
      try {
         // Each per-corner family falls back to the shared value at index 0, which is itself 0
         // when unset.
         int cornerFamily = a.getInt(0, 0);
         int cornerFamilyTopLeft = a.getInt(3, cornerFamily);
         int cornerFamilyTopRight = a.getInt(4, cornerFamily);
         int cornerFamilyBottomRight = a.getInt(2, cornerFamily);
         int cornerFamilyBottomLeft = a.getInt(1, cornerFamily);
         // Sizes cascade the same way: a per-corner size, else the shared size at index 5, else
         // defaultCornerSize.
         CornerSize cornerSize = readCornerSize(a, 5, defaultCornerSize);
         CornerSize cornerSizeTopLeft = readCornerSize(a, 8, cornerSize);
         CornerSize cornerSizeTopRight = readCornerSize(a, 9, cornerSize);
         CornerSize cornerSizeBottomRight = readCornerSize(a, 7, cornerSize);
         CornerSize cornerSizeBottomLeft = readCornerSize(a, 6, cornerSize);
         builder = new ShapeAppearanceBuilder();
         // Each corner's treatment is built by ViewDragUtils.createCodec from its family value. It
         // is then passed to checkCornerTreatment before its size is set.
         builder.topLeftCorner = ViewDragUtils.createCodec(cornerFamilyTopLeft);
         ShapeAppearanceBuilder.checkCornerTreatment(builder.topLeftCorner);
         builder.topLeftSize = cornerSizeTopLeft;
         builder.topRightCorner = ViewDragUtils.createCodec(cornerFamilyTopRight);
         ShapeAppearanceBuilder.checkCornerTreatment(builder.topRightCorner);
         builder.topRightSize = cornerSizeTopRight;
         builder.bottomRightCorner = ViewDragUtils.createCodec(cornerFamilyBottomRight);
         ShapeAppearanceBuilder.checkCornerTreatment(builder.bottomRightCorner);
         builder.bottomRightSize = cornerSizeBottomRight;
         builder.bottomLeftCorner = ViewDragUtils.createCodec(cornerFamilyBottomLeft);
         ShapeAppearanceBuilder.checkCornerTreatment(builder.bottomLeftCorner);
         builder.bottomLeftSize = cornerSizeBottomLeft;
      } finally {
         // Recycled in finally so the TypedArray is released even if reading an attribute throws.
         a.recycle();
      }

      return builder;
   }

   public static ShapeAppearanceBuilder fromAttributeSet(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      AbsoluteCornerSize defaultCornerSize = new AbsoluteCornerSize(0);
      // Only the two style resource ids are read here, 0 when unset. The array is recycled before
      // createFromAttributes opens its own, and corner sizes default to zero.
      TypedArray a = context.obtainStyledAttributes(attrs, Styleable.SHAPE_APPEARANCE_REF, defStyleAttr, defStyleRes);
      int shapeAppearanceResId = a.getResourceId(0, 0);
      int shapeAppearanceOverlayResId = a.getResourceId(1, 0);
      a.recycle();
      return createFromAttributes(context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
   }

   public final boolean isRoundRect(RectF bounds) {
      // Edges must be exactly EdgeTreatment, since getClass equality rejects subclasses. Corners
      // are tested with instanceof, so subclasses of RoundCornerTreatment still pass.
      boolean edge = this.bottomLeftEdge.getClass().equals(EdgeTreatment.class) && this.topRightEdge.getClass().equals(EdgeTreatment.class) && this.topLeftEdge.getClass().equals(EdgeTreatment.class) && this.bottomRightEdge.getClass().equals(EdgeTreatment.class);
      float cornerSize = this.topLeftSize.getCornerSize(bounds);
      // Sizes are resolved against bounds and compared exactly as floats: absolute sizes 8, 8, 8,
      // 8 pass, while 8, 8, 8, 7.9 fail.
      boolean cornerSize2 = this.topRightSize.getCornerSize(bounds) == cornerSize && this.bottomLeftSize.getCornerSize(bounds) == cornerSize && this.bottomRightSize.getCornerSize(bounds) == cornerSize;
      boolean cornerTreatment = this.topRightCorner instanceof RoundCornerTreatment && this.topLeftCorner instanceof RoundCornerTreatment && this.bottomRightCorner instanceof RoundCornerTreatment && this.bottomLeftCorner instanceof RoundCornerTreatment;
      return edge && cornerSize2 && cornerTreatment;
   }

   public final ShapeAppearanceBuilder copy() {
      // The builder shares this model's treatment, size and edge objects; nothing is duplicated.
      ShapeAppearanceBuilder builder = new ShapeAppearanceBuilder(0);
      builder.topLeftCorner = this.topLeftCorner;
      builder.topRightCorner = this.topRightCorner;
      builder.bottomLeftCorner = this.bottomLeftCorner;
      builder.bottomRightCorner = this.bottomRightCorner;
      builder.topLeftSize = this.topLeftSize;
      builder.topRightSize = this.topRightSize;
      builder.bottomLeftSize = this.bottomLeftSize;
      builder.bottomRightSize = this.bottomRightSize;
      builder.topLeftEdge = this.topLeftEdge;
      builder.topRightEdge = this.topRightEdge;
      builder.bottomLeftEdge = this.bottomLeftEdge;
      builder.bottomRightEdge = this.bottomRightEdge;
      return builder;
   }

   // Leaves all fields unset.
   public ShapeAppearanceModel(int unused) {
   }
}
