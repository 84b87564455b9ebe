/*
 * Orders candidates in one of two modes, and the constructor used fixes which one. In mode 0 the
 * items are Rational aspect ratios. fitRectToRatio fits each one into the reference box, whose
 * sides are the target's numerator and denominator (4:3 when no target is given). Each fitted
 * rectangle is then judged against the requested ratio fitted the same way, which is stored in
 * limit. In mode 1 the items are PreviewItem values, ranked by a SizeScorer against a viewport.
 * The fields reference and limit change type with the mode, so the casts in compare hold only for
 * inputs of the kind the matching constructor expects.
 */
package app.camera.preview;

import app.camera.model.PreviewItem;

import app.camera.scoring.SizeScorer;

import android.graphics.RectF;
import android.util.Rational;

import java.util.Comparator;

/**
 * 比较器：mode 0 按与目标区域的适配程度比较宽高比；mode 1 按评分比较预览项。
 */
public final class AspectRatioComparator implements Comparator {
    public final Object limit;
    public final Object reference;
    public final int mode;

    /**
     * Both rectangles start at the origin, so their overlap is the smaller width times the smaller
     * height.
     */
    public static float intersectionArea(RectF a, RectF b) {
        return (a.width() < b.width() ? a.width() : b.width()) * (a.height() < b.height() ? a.height() : b.height());
    }


    /**
     * Returns the largest origin-anchored rectangle of the given ratio that fits inside the
     * reference box. With a 4:3 reference, 16:9 gives 4 by 2.25 with the width pinned, and 1:1
     * gives 3 by 3 with the height pinned.
     */
    public RectF fitRectToRatio(Rational ratio) {
        Rational reference = (Rational) this.reference;
        if (ratio.floatValue() == reference.floatValue()) {
            return new RectF(0.0f, 0.0f, reference.getNumerator(), reference.getDenominator());
        } else if (ratio.floatValue() > reference.floatValue()) {
            return new RectF(0.0f, 0.0f, reference.getNumerator(), (((float) ratio.getDenominator()) * reference.getNumerator()) / ratio.getNumerator());
        } else {
            return new RectF(0.0f, 0.0f, (((float) ratio.getNumerator()) * reference.getDenominator()) / ratio.getDenominator(), reference.getDenominator());
        }
    }

    public AspectRatioComparator(Rational ratio, Rational target) {
        this.mode = 0;
        if (target == null) {
            target = AspectRatios.FOUR_THREE;
        }
        // This must be set before fitRectToRatio runs, since that method reads it.
        this.reference = target;
        this.limit = fitRectToRatio(ratio);
    }

    @Override
    public final int compare(Object p0, Object p1) {
        switch (this.mode) {
            case 0: {
                Rational size0 = (Rational) p0;
                Rational size1 = (Rational) p1;
                int i = 0;
                if (size0.equals(size1)) {
                    return 0;
                }
                RectF rectSize0 = fitRectToRatio(size0);
                RectF rectSize1 = fitRectToRatio(size1);
                RectF rectLimit = (RectF) this.limit;
                boolean a = rectSize0.width() >= rectLimit.width() && rectSize0.height() >= rectLimit.height();
                if (rectSize1.width() >= rectLimit.width() && rectSize1.height() >= rectLimit.height()) {
                    i = 1;
                }
                // A ratio whose fitted rectangle covers the limit sorts first, and of two covering
                // ratios the smaller area comes first. When neither covers the limit, the one
                // overlapping it more comes first.
                if (a && i != 0) {
                    return (int) Math.signum((rectSize0.width() * rectSize0.height()) - (rectSize1.width() * rectSize1.height()));
                }
                if (a) {
                    return -1;
                }
                if (i != 0) {
                    return 1;
                }
                return -((int) Math.signum(intersectionArea(rectSize0, rectLimit) - intersectionArea(rectSize1, rectLimit)));
            }
            default: {
                PreviewItem preview0 = (PreviewItem) p0;
                PreviewItem preview1 = (PreviewItem) p1;
                PreviewItem previewItem = (PreviewItem) this.limit;
                SizeScorer sizeScorer = (SizeScorer) this.reference;
                float scorePreview0 = sizeScorer.score(preview0, previewItem);
                float scorePreview1 = sizeScorer.score(preview1, previewItem);
                // The arguments are swapped so that higher scores sort first.
                return Float.compare(scorePreview1, scorePreview0);
            }
        }
    }

    public AspectRatioComparator(SizeScorer scorer, PreviewItem viewport) {
        this.mode = 1;
        this.reference = scorer;
        this.limit = viewport;
    }


}
