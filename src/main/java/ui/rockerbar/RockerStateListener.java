/*
 * Callback that receives each combined state code together with both axis models.
 */
package ui.rockerbar;

public interface RockerStateListener {
    void onRockerStateChanged(int state, RockerBarModel verticalModel, RockerBarModel horizontalModel);
}
