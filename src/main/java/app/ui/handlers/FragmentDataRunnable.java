/*
 * Performs list work on the mini-program home fragment for one program uuid, chosen by mode. Mode
 * 0 and modes above 3 select the program in the adapter and post a TaskRunnable3 with its index to
 * the recycler view. Mode 1 fetches the program list, caches it and finds the entry for the uuid,
 * then hands the result or the error to the UI thread. Modes 2 and 3 clear the program's progress
 * and toast the outcome; mode 2 also refreshes the list.
 */
package app.ui.handlers;

import android.view.View;

import app.mall.ActionRunnable;
import app.remote.ProgramApi;
import app.ui.TaskRunnable3;
import app.util.ToastHelper;
import com.raldevan.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FragmentDataRunnable implements Runnable {
    public final int switching;
    public final String uuid;
    public final MiniProgramHomeFragment fragment;

    public FragmentDataRunnable(MiniProgramHomeFragment miniProgramHomeFragment, String str, int i) {
        this.switching = i;
        this.fragment = miniProgramHomeFragment;
        this.uuid = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MiniProgramHomeFragment miniProgramHomeFragment = this.fragment;
        switch (this.switching) {
            case 0:
                miniProgramHomeFragment.adapter.selectByUuid(this.uuid);
                // selectedIndex is read after selectByUuid; a negative index or a null
                // recyclerView skips the post.
                int i = miniProgramHomeFragment.adapter.selectedIndex;
                View view = miniProgramHomeFragment.recyclerView;
                if (view != null && i >= 0) {
                    view.post(new TaskRunnable3(i, 9, miniProgramHomeFragment));
                }
                break;
            case 1:
                try {
                    ProgramApi.getInstance().getClass();
                    // Any failure while fetching, caching or searching goes to the catch, which
                    // passes the exception to UiTask2 mode 1 on the UI thread.
                    JSONArray jSONArrayFetchProgramList = ProgramApi.fetchProgramList();
                    miniProgramHomeFragment.localStore.saveCachedList(jSONArrayFetchProgramList);
                    // Look up the program in the fresh list first, then in the cached one
                    JSONObject jSONObjectFindFirstMap = null;
                    for (int i2 = 0; i2 < jSONArrayFetchProgramList.length(); i2++) {
                        JSONObject jSONObject = jSONArrayFetchProgramList.getJSONObject(i2);
                        // An entry without a uuid compares as the empty string, and the first
                        // match wins.
                        if (this.uuid.equals(jSONObject.optString("uuid", ""))) {
                            jSONObjectFindFirstMap = jSONObject;
                            break;
                        }
                    }
                    if (jSONObjectFindFirstMap == null) {
                        JSONArray jSONArrayCached = miniProgramHomeFragment.localStore.getCachedList();
                        // A null cache leaves the result null.
                        if (jSONArrayCached != null) {
                            for (int i3 = 0; i3 < jSONArrayCached.length(); i3++) {
                                JSONObject jSONObject2 = jSONArrayCached.getJSONObject(i3);
                                if (this.uuid.equals(jSONObject2.optString("uuid", ""))) {
                                    jSONObjectFindFirstMap = jSONObject2;
                                    break;
                                }
                            }
                        }
                    }
                    final JSONObject jSONObject3 = jSONObjectFindFirstMap;
                    // The result is null when neither list has the uuid; ActionRunnable mode 25
                    // receives it together with the uuid.
                    miniProgramHomeFragment.requireActivity().runOnUiThread(new ActionRunnable(miniProgramHomeFragment, jSONObject3, this.uuid, 25));
                    break;
                } catch (Exception e) {
                    miniProgramHomeFragment.requireActivity().runOnUiThread(new UiTask2(miniProgramHomeFragment, 1, e));
                    break;
                }
            case 2:
                // Sets this program's progress to null before the list is refreshed and the
                // downloaded toast is shown.
                miniProgramHomeFragment.adapter.setProgress(null, this.uuid);
                miniProgramHomeFragment.refreshList();
                ToastHelper.showToast(miniProgramHomeFragment.requireContext(), R.string.miniProgramDownloaded);
                break;
            case 3:
                miniProgramHomeFragment.adapter.setProgress(null, this.uuid);
                ToastHelper.showToast(miniProgramHomeFragment.requireContext(), R.string.miniProgramOfflineFavoriteClearedSuccess);
                break;
            default:
                // Same selection path as mode 0, used for mode 4 and above.
                miniProgramHomeFragment.adapter.selectByUuid(this.uuid);
                int i4 = miniProgramHomeFragment.adapter.selectedIndex;
                View view2 = miniProgramHomeFragment.recyclerView;
                if (view2 != null && i4 >= 0) {
                    view2.post(new TaskRunnable3(i4, 9, miniProgramHomeFragment));
                }
                break;
        }
    }
}
