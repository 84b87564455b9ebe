/*
 * Fetches one page of mp3 entries for path and name and parses it into a list on the thread
 * running the task. It then posts a ListUpdateTask with mode, items, count and a fixed 1 to
 * owner.mainHandler, so the list is applied on that handler's thread.
 */
package app.ui;

import java.util.ArrayList;

public final class ProbeTask implements Runnable {
    public final AudioSceneView owner;
    public final String path;
    public final String name;
    public final int count;
    public final int mode;
    public ProbeTask(AudioSceneView owner, String path, String name, int count, int mode) {
        this.owner = owner;
        this.path = path;
        this.name = name;
        this.count = count;
        this.mode = mode;
    }
    @Override
    public void run() {
        AudioSceneView owner = this.owner;
        String page = AudioSceneView.fetchMp3Page(count, path, name);
        ArrayList items = AudioSceneView.parseDeviceList(page);
        owner.mainHandler.post(new ListUpdateTask(owner, mode, items, count, 1));
    }
}
