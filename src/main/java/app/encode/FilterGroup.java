/*
 * Runs a chain of GPU filters as one filter by rendering each pass into an offscreen framebuffer
 * texture that the next pass samples. addFilter stores filters and flattens nested groups into
 * activeFilters. setSize then allocates one framebuffer per pass except the last, and draw walks
 * activeFilters in order. setSize must follow the last addFilter, with the GL context current,
 * before draw produces output; releaseResources frees the framebuffers and destroys the directly
 * added filters.
 */
package app.encode;

import gl.GlUtil;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Chains its filters through offscreen framebuffers.
 */
public final class FilterGroup extends GpuFilter
{
	/**
	 * Filters as added, with a nested group kept as one entry; setSize, init and releaseResources
	 * walk this list.
	 */
	public ArrayList filters = null;
	/**
	 * Flattened leaf filters in draw order, rebuilt by rebuildFilterList; stays null until the
	 * first addFilter.
	 */
	public ArrayList activeFilters;
	/**
	 * Parallel to frameBuffers, both of length activeFilters.size() - 1 when allocated; index i
	 * holds the output of pass i, which pass i + 1 samples.
	 */
	public int[] frameBufferTextures;
	public int[] frameBuffers;
	public final FloatBuffer cubeBuffer;
	public final FloatBuffer textureBuffer;
	public final FloatBuffer flippedTextureBuffer;
	public final String logTag="LWGPUImageFilterGroup2";

	public FilterGroup()
	{
		filters = new ArrayList();
		// Vertex buffers are direct and in native byte order so GL can read them; 32 bytes hold 8
		// floats, and each buffer is rewound to position 0 after filling.
		this.cubeBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) this.cubeBuffer.put(GlUtil.CUBE)).position(0);
		this.textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) this.textureBuffer.put(GlUtil.TEXTURE_NO_ROTATION)).position(0);
		float[] textureCoords = GlUtil.getTextureCoords(1, true);
		this.flippedTextureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) this.flippedTextureBuffer.put(textureCoords)).position(0);
	}

	@Override
	public final void releaseResources() {
		// Arrays are nulled after deletion so draw skips rendering and a later setSize does not
		// delete the names again.
		if (this.frameBufferTextures != null) {
			GLES20.glDeleteTextures(this.frameBufferTextures.length, this.frameBufferTextures, 0);
			this.frameBufferTextures = null;
		}
		if (this.frameBuffers != null) {
			GLES20.glDeleteFramebuffers(this.frameBuffers.length, this.frameBuffers, 0);
			this.frameBuffers = null;
		}
		// Walks filters, not activeFilters, so a nested group receives destroy as a single entry.
		Iterator it = this.filters.iterator();
		while(it.hasNext()) {
			GpuFilter filter = (GpuFilter)it.next();
			filter.destroy();
		}
	}

	@Override
	public final void draw(int textureId, FloatBuffer cubeBuffer2, FloatBuffer textureBuffer2, int textureWidth, int textureHeight, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer) {
		GpuFilter filter;
		while (!this.runOnDrawQueue.isEmpty()) {
			((Runnable)this.runOnDrawQueue.removeFirst()).run();
		}
		// Nothing is drawn until setSize has allocated the arrays; with one active filter they are
		// empty but non-null, so drawing proceeds.
		if (this.isInitialized && this.frameBuffers != null && this.frameBufferTextures != null) {
			try {
				if (this.activeFilters != null) {
					int count = this.activeFilters.size();
					int previousTexture = textureId;
					// The extra size check ends the loop early if activeFilters shrinks. With
					// three filters, pass 0 renders into framebuffer 0, pass 1 samples texture 0
					// into framebuffer 1, and pass 2 samples texture 1 into the default
					// framebuffer bound after unbinding.
					for (int i = 0; i < count && this.activeFilters.size() > i; i++) {
						filter = (GpuFilter)this.activeFilters.get(i);
						boolean isNotLast = i < count - 1;
						if (isNotLast) {
                            if(this.frameBuffers != null) {
                                GLES20.glBindFramebuffer(36160, this.frameBuffers[i]);
                                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                            }
                        }
						// Only the first pass uses the caller's coordinates; later passes read a
						// full-frame texture through the group's own cube buffer. A single filter
						// takes this branch and draws straight to the current target.
						if (i == 0) {
							filter.draw(previousTexture, cubeBuffer2, textureBuffer2, textureWidth, textureHeight, yBuffer, uBuffer, vBuffer);
						} else if (i == count - 1) {
                            // An even pass count, e.g. 2 or 4, ends with the flipped coordinates;
                            // an odd count, e.g. 3, ends with the unrotated ones.
                            FloatBuffer lastTextureBuffer = count % 2 == 0 ? flippedTextureBuffer : textureBuffer;
							filter.draw(previousTexture, cubeBuffer, lastTextureBuffer, textureWidth, textureHeight, yBuffer, uBuffer, vBuffer);
						} else {
                            filter.draw(previousTexture, cubeBuffer, textureBuffer, textureWidth, textureHeight, yBuffer, uBuffer, vBuffer);
						}
						if (isNotLast) {
							GLES20.glBindFramebuffer(36160, 0);
							if(this.frameBufferTextures != null) {
                                previousTexture = this.frameBufferTextures[i];
                            } else {
                            	String tag = this.logTag;
                                Log.e(tag, "frameBufferTextures= null" );
							}
						}
					}
				}
			} catch (Exception e) {
				// An exception from any pass is logged, and the remaining passes of this frame are
				// skipped.
				Log.e(this.logTag, "draw failed", e);
			}
		}
	}

	@Override
	public final void init() {
		// Sets up this group's own program first, then calls initIfNeeded on each directly added
		// filter; flattened leaves are not visited separately.
		super.init();
		Iterator it = this.filters.iterator();
		while(it.hasNext()) {
			GpuFilter filter = (GpuFilter)it.next();
			filter.initIfNeeded();
		}
	}

	@Override
	public final void setSize(int width, int height) {
        ArrayList localFilters = filters;
		this.outputWidth = width;
		this.outputHeight = height;
		try {
			if (this.frameBuffers != null) {
				if (this.frameBufferTextures != null) {
					GLES20.glDeleteTextures(this.frameBufferTextures.length, this.frameBufferTextures, 0);
					this.frameBufferTextures = null;
				}
				if (this.frameBuffers != null) {
					GLES20.glDeleteFramebuffers(this.frameBuffers.length, this.frameBuffers, 0);
					this.frameBuffers = null;
				}
			}
			int count = localFilters.size();
			// Every direct filter, nested groups included, gets the new size before this level's
			// targets are rebuilt.
			for (int i = 0; i < count; i++) {
				((GpuFilter)localFilters.get(i)).setSize(width, height);
			}
			// One target per pass except the last, which draws to the caller's framebuffer, so
			// four active filters give three framebuffers. With no active filters the arrays stay
			// null and draw does nothing.
			if (this.activeFilters != null && this.activeFilters.size() > 0) {
				int count2 = this.activeFilters.size() - 1;
				this.frameBuffers = new int[count2];
				this.frameBufferTextures = new int[count2];
				for (int i2 = 0; i2 < count2; i2++) {
					GLES20.glGenFramebuffers(1, this.frameBuffers, i2);
					GLES20.glGenTextures(1, this.frameBufferTextures, i2);
					GLES20.glBindTexture(3553, this.frameBufferTextures[i2]);
					// Each target is an RGBA byte texture of the output size with linear filtering
					// and edge clamping, attached as its framebuffer's color attachment; both
					// bindings are reset to 0 afterward.
					GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
					GLES20.glTexParameterf(3553, 10240, 9729.0f);
					GLES20.glTexParameterf(3553, 10241, 9729.0f);
					GLES20.glTexParameterf(3553, 10242, 33071.0f);
					GLES20.glTexParameterf(3553, 10243, 33071.0f);
					GLES20.glBindFramebuffer(36160, this.frameBuffers[i2]);
					GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.frameBufferTextures[i2], 0);
					GLES20.glBindTexture(3553, 0);
					GLES20.glBindFramebuffer(36160, 0);
				}
			}
		} catch (Exception e) {
		}
	}

	public final void addFilter(GpuFilter filter2) {
		if (filter2 != null) {
			this.filters.add(filter2);
			rebuildFilterList();
		}
	}

	/**
	 * Flattens recursively: for filters [A, G, D], where group G holds B and C, activeFilters
	 * becomes [A, B, C, D], so one set of framebuffers here drives every leaf. An empty nested
	 * group adds nothing.
	 */
	public final void rebuildFilterList() {
		if (this.filters != null) {
			if (this.activeFilters == null) {
				this.activeFilters = new ArrayList();
			} else {
				this.activeFilters.clear();
			}
			Iterator it = this.filters.iterator();
			while(it.hasNext()) {
				GpuFilter filter = (GpuFilter)it.next();
				if (filter instanceof FilterGroup) {
					FilterGroup group = (FilterGroup) filter;
					group.rebuildFilterList();
					ArrayList groupFilters = group.activeFilters;
					if (groupFilters != null && !groupFilters.isEmpty()) {
						this.activeFilters.addAll(groupFilters);
					}
				} else {
					this.activeFilters.add(filter);
				}
			}
		}
	}
}
