/*
 * Holds a pixel buffer with its width, height and row stride, as built by ImageAvailableListener
 * for a FrameListener.
 */
package app.encode;

import java.nio.ByteBuffer;

public final class ImageFrame {
	public final ByteBuffer buffer;
	public final int width;
	public final int height;
	public final int stride;

	public ImageFrame(ByteBuffer byteBuffer, int width, int height, int stride) {
		this.buffer = byteBuffer;
		this.width = width;
		this.height = height;
		this.stride = stride;
	}
}
