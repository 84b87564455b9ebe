/*
 * Pulls the newest image from the encoder's ImageReader, wraps its first plane in an ImageFrame
 * and hands it to the encoder's FrameListener, closing the image afterward.
 */
package app.encode;

import app.media.EncoderCore;

import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 自定义listener，用来获取dataimage
 */
public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener
{
	public final EncoderCore encoder;

	public ImageAvailableListener(EncoderCore controller)
	{
		this.encoder = controller;
	}

	@Override
	public final void onImageAvailable(ImageReader reader)
	{
		EncoderCore input = encoder;
		Log.i("ImageEncoderCoreCB", "in onImageAvailable:" + Thread.currentThread().getId());
		Image image = null;
		try {
			image = ((ImageReader)input.imageReader).acquireLatestImage();

			final int width = image.getWidth();
			final int height = image.getHeight();
			final Image.Plane[] planes = image.getPlanes();
			final ByteBuffer buffer = planes[0].getBuffer();
			final int pixelStride = planes[0].getPixelStride();
			final int rowStride = planes[0].getRowStride();
			// Bytes at the end of each row beyond the visible pixels.
			final int rowLenpadding = rowStride - pixelStride * width;
			final int width2 = input.width;
			final int height2 = input.height;

			ImageFrame imageFrame;
			// For these two encoder sizes, the frame width includes the row padding in pixels:
			// width 1024, pixel stride 4 and row stride 4352 give 256 / 4 = 64 extra pixels, so
			// the width is 1088.
			if (width2 == 1024 && height2 == 576
					|| width2 == 2048 && height2 == 1152) {
				int pixelInlinePadding = rowLenpadding / pixelStride;
				imageFrame = new ImageFrame(buffer, pixelInlinePadding + width, height, rowStride);
			} else {
				imageFrame = new ImageFrame(buffer, width, height, rowStride);
			}

			((FrameListener) input.listener).onImageEncoder(imageFrame);
        }
        catch (Exception e) {
			e.printStackTrace();
        }
		finally {
			// The frame's buffer belongs to the image, so the listener must finish with it before
			// this close. Failures, including no available image, are printed and the frame is
			// skipped.
			if (image != null) {
				image.close();
			}
		}
	}
}
