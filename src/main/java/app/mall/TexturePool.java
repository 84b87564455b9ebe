package app.mall;

import android.opengl.GLES20;
import android.view.View;

import app.core.TaskRunner;
import collect.ChainedIterable;
import collect.ChainedIterator;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.raldevan.app.RaldevanApplication;
import effect.TextureFactory;
import glutil.GlException;
import glutil.Preconditions;
import gltexture.GlTexture;
import app.ui.TaskRunnable;

import java.lang.ref.Reference;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;

/**
 * In mode 2 this is a texture pool, with free textures in payload and in-use textures in owner.
 * The other constructors reuse the same fields for unrelated values.
 */
public final class TexturePool {
    // Selects which of the constructors built this instance and how the shared fields are used.
    public final int mode;
    public int count;
    public boolean useHalfFloat;
    public final Object payload;
    public final Object owner;

    /**
     * Keeps count within 0..100, so 150 becomes 100 and -5 becomes 0. A null location is stored as
     * an empty string.
     */
    public TexturePool(
            String sdpCandidatesAsyncSource,
            boolean generateSdpCallerIdentification,
            String bundleLocationRequirement,
            int sdpRequirements) {
        this.mode = 1;
        this.useHalfFloat = generateSdpCallerIdentification;
        this.owner = sdpCandidatesAsyncSource;
        this.count = Math.max(0, Math.min(100, sdpRequirements));
        this.payload = bundleLocationRequirement == null ? "" : bundleLocationRequirement;
    }

    /**
     * A null message is replaced by an app string resource. The result is built in mode 0 with an
     * empty array.
     */
    public static TexturePool fromMessage(String message) {
        return new TexturePool(false, new JSONArray(), 0, message == null ? RaldevanApplication.getAppString(2131887164) : message);
    }

    // Stores the target value and posts the settle runnable once while the sheet view is alive.
    public void scheduleUpdate(int newCount) {
        Object runnable = this.payload;
        Object owner = this.owner;

        switch (this.mode) {
            case 3: {
                BottomSheetBehavior behavior = (BottomSheetBehavior) owner;
                Reference bottomSheetReference = behavior.U;
                // Nothing is stored or posted unless the reference and its referent are both
                // non-null.
                if (bottomSheetReference != null && bottomSheetReference.get() != null) {
                    this.count = newCount;
                    // useHalfFloat acts as a posted flag here, so the runnable is posted once.
                    // Later calls made while it is set only overwrite count.
                    if (!this.useHalfFloat) {
                        View sheetView = (View) ((BottomSheetBehavior) owner).U.get();
                        TaskRunnable postingRunnable = (TaskRunnable) runnable;
                        sheetView.postOnAnimation(postingRunnable);
                        this.useHalfFloat = true;
                    }
                }
                return;
            }

            default: {
                SideSheetBehavior behavior = (SideSheetBehavior) owner;
                Reference sideSheetReference = behavior.p;
                if (sideSheetReference != null && sideSheetReference.get() != null) {
                    this.count = newCount;
                    if (!this.useHalfFloat) {
                        View sheetView = (View) ((SideSheetBehavior) owner).p.get();
                        TaskRunner postingRunnable = (TaskRunner) runnable;
                        sheetView.postOnAnimation(postingRunnable);
                        this.useHalfFloat = true;
                    }
                }
                return;
            }
        }
    }

    /**
     * Fills the free queue with count textures of one size. Both queues must be empty first, so
     * releaseAll has to run before reallocating. A count of 0 allocates nothing.
     */
    public void allocateTextures(int width, int height, TextureFactory textureFactory)
            throws GlException {
        ArrayDeque freeQueue = (ArrayDeque) this.payload;
        Preconditions.checkState(freeQueue.isEmpty());
        Preconditions.checkState(((ArrayDeque) this.owner).isEmpty());

        for (int index = 0; index < this.count; index++) {
            int textureId;
            // The two branches differ only in internal format and data type. Passing null data
            // allocates storage without uploading pixels.
            if (this.useHalfFloat) {
                Preconditions.checkTextureSize(width, height);
                int[] textureIds = new int[1];
                android.opengl.GLES20.glGenTextures(1, textureIds, 0);
                Preconditions.checkGlError();
                textureId = textureIds[0];
                Preconditions.bindTexture(3553, textureId, 9729);
                GLES20.glTexImage2D(
                        3553,
                        0,
                        34842,
                        width,
                        height,
                        0,
                        6408,
                        5131,
                        null);
                Preconditions.checkGlError();
            } else {
                Preconditions.checkTextureSize(width, height);
                int[] textureIds = new int[1];
                GLES20.glGenTextures(1, textureIds, 0);
                Preconditions.checkGlError();
                textureId = textureIds[0];
                Preconditions.bindTexture(3553, textureId, 9729);
                GLES20.glTexImage2D(
                        3553,
                        0,
                        6408,
                        width,
                        height,
                        0,
                        6408,
                        5121,
                        null);
                Preconditions.checkGlError();
            }

            GlTexture texture = textureFactory.createTexture(textureId, width, height);
            freeQueue.add(texture);
        }
    }

    /**
     * Releases free and in-use textures alike, then empties both queues so that allocateTextures
     * can run again.
     */
    public void releaseAll() throws GlException {
        Iterator iterator = this.textureIterator();
        while (true) {
            ChainedIterator chainedIterator = (ChainedIterator) iterator;
            if (!chainedIterator.hasNext()) {
                ((ArrayDeque) this.payload).clear();
                ((ArrayDeque) this.owner).clear();
                return;
            }

            iterator = chainedIterator;
            GlTexture texture = (GlTexture) chainedIterator.next();
            texture.release();
        }
    }

    /**
     * Only the first texture is compared, because one allocateTextures call gives every texture
     * the same size. A size mismatch rebuilds the whole pool, including textures still in use.
     */
    public void ensureTextures(int width, int height, TextureFactory textureFactory)
            throws GlException {
        if (!((ChainedIterator) this.textureIterator()).hasNext()) {
            this.allocateTextures(width, height, textureFactory);
            return;
        }

        GlTexture firstTexture = (GlTexture) ((ChainedIterator) this.textureIterator()).next();
        if (firstTexture.width != width || firstTexture.height != height) {
            this.releaseAll();
            this.allocateTextures(width, height, textureFactory);
        }
    }

    /**
     * Before allocation this reports count, since every texture would be free. After allocation it
     * is the free queue size, so acquiring 3 of 5 leaves 2.
     */
    public int getAvailableCount() {
        return ((ChainedIterator) this.textureIterator()).hasNext() ? ((java.util.Queue) this.payload).size() : this.count;
    }

    /**
     * Yields free textures first, then in-use ones.
     */
    public Iterator textureIterator() {
        Iterable[] iterables = new Iterable[]{
                (Iterable) this.payload,
                (Iterable) this.owner
        };

        for (Iterable iterable : iterables) {
            Objects.requireNonNull(iterable);
        }

        return new ChainedIterable(iterables).iterator();
    }

    /**
     * Moves the oldest free texture to the in-use queue. Throws IllegalStateException when no
     * texture is free.
     */
    public GlTexture acquireTexture() {
        ArrayDeque freeQueue = (ArrayDeque) this.payload;
        if (freeQueue.isEmpty()) {
            throw new IllegalStateException(
                    "Textures are all in use. Please release in-use textures before calling useTexture.");
        }

        GlTexture texture = (GlTexture) freeQueue.remove();
        ((ArrayDeque) this.owner).add(texture);
        return texture;
    }

    /**
     * Mode 2 is the texture pool, and both queues are sized for count textures.
     */
    public TexturePool(int sdpRequirements, boolean whep) {
        this.mode = 2;
        this.count = sdpRequirements;
        this.useHalfFloat = whep;
        this.payload = new ArrayDeque(sdpRequirements);
        this.owner = new ArrayDeque(sdpRequirements);
    }

    public TexturePool(boolean disabled, JSONArray tunnels, int fallback, String serializedId) {
        this.mode = 0;
        this.useHalfFloat = disabled;
        this.payload = tunnels;
        this.count = fallback;
        this.owner = serializedId;
    }

    /**
     * Modes 3 and 4 leave useHalfFloat false, so the first scheduleUpdate call posts the runnable.
     */
    public TexturePool(SideSheetBehavior behavior) {
        this.mode = 4;
        this.owner = behavior;
        this.payload = new TaskRunner(5, this);
    }

    public TexturePool(BottomSheetBehavior behavior) {
        this.mode = 3;
        this.owner = behavior;
        this.payload = new TaskRunnable(21, this);
    }
}
