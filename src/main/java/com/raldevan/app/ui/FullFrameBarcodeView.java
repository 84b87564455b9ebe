/*
 * A barcode preview that sets its scan area to the overlap of the container and the camera
 * surface, falling back to the whole surface when they do not overlap.
 */
package com.raldevan.app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.BarcodeView;

public class FullFrameBarcodeView extends BarcodeView {
    public FullFrameBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Scan the whole visible preview area instead of a centred box
    @Override
    public final Rect calculateFramingRect(Rect container, Rect surface) {
        Rect framingRect = new Rect(container);
        // Rect.intersect returns false and leaves the rect unchanged when there is no overlap, so
        // a copy of the surface is returned instead.
        if (!framingRect.intersect(surface)) {
            return new Rect(surface);
        }
        return framingRect;
    }
}
