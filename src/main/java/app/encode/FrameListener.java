/*
 * Callback that receives each frame ImageAvailableListener reads back.
 */
package app.encode;

/**
 * 接口，编码ImageAvailableListener后调用onImageEncoder这个函数
 */
public interface FrameListener {
    void onImageEncoder(ImageFrame imageFrame);
}
