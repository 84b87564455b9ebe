package task;

/** A running request that can be called off. */
public interface CancelableTask {
    void cancel();
}
