package app.ui;
public final class AudioSceneView {
}
