package app.mall;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import transform.EditState;
import transform.EncodeCallback;
import transform.ExportException;

/**
 * Kind 1 exports one edited item to a file on the main looper for a thread that waits on the
 * latch: the transformer goes to stateRef so the waiter can cancel it, an export error to
 * exportErrorRef, a failure to start to taskErrorRef. The latch opens once, when the export ends
 * either way or could not start.
 */
public final class VideoEncoderTask implements Runnable {
    public final Context context;
    public final CountDownLatch latch;
    public final AtomicReference<ExportException> exportErrorRef;
    public final AtomicReference<EditState> stateRef;
    public final EncodeCallback item;
    public final String outputPath;
    public final AtomicReference<Exception> taskErrorRef;
    public final int kind;

    public VideoEncoderTask(Context context, CountDownLatch latch, AtomicReference<ExportException> exportErrorRef, AtomicReference<EditState> stateRef, EncodeCallback item, String outputPath, AtomicReference<Exception> taskErrorRef, int kind) {
        this.context = context;
        this.latch = latch;
        this.exportErrorRef = exportErrorRef;
        this.stateRef = stateRef;
        this.item = item;
        this.outputPath = outputPath;
        this.taskErrorRef = taskErrorRef;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            EditState transformer = new EditState(new EditState.Listener() {
                @Override
                public void onCompleted(EncodeCallback done) {
                    latch.countDown();
                }

                @Override
                public void onError(EncodeCallback failed, ExportException error) {
                    exportErrorRef.set(error);
                    latch.countDown();
                }
            });
            stateRef.set(transformer);
            transformer.start(item, outputPath);
        } catch (Exception error) {
            taskErrorRef.set(error);
            latch.countDown();
        }
    }
}
