/*
 * Implements a Glide rewinder factory whose input type and rewinder are chosen by a constructor
 * code. Code 0 pairs ByteBuffer input with a VideoCompressor rewinder. Code 1 reports no data
 * class. Any other code pairs ParcelFileDescriptor input with h.
 */
package app.media.loader;

import media.VideoCompressor;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.data.h;

import java.nio.ByteBuffer;

public final class ByteBufferLoaderFactory implements DataRewinder.Factory {
    public final int type;

    public ByteBufferLoaderFactory(int type) {
        this.type = type;
    }

    @Override
    public final Class getDataClass() {
        switch (this.type) {
            case 0:
                return ByteBuffer.class;
            case 1:
                // Only code 1 throws here, although build still accepts any object for that code.
                throw new UnsupportedOperationException("Not implemented");
            default:
                return ParcelFileDescriptor.class;
        }
    }

    @Override
    public final DataRewinder build(Object data) {
        switch (this.type) {
            case 0:
                // The cast throws ClassCastException unless data matches the class getDataClass
                // reports for code 0.
                ByteBuffer buffer = (ByteBuffer) data;
                return new VideoCompressor(buffer);
            case 1:
                // Data is passed uncast, so code 1 takes any object.
                return new h(data);
            default:
                ParcelFileDescriptor descriptor = (ParcelFileDescriptor) data;
                return new h(descriptor);
        }
    }
}
