package app.ui.handlers;

import android.text.TextUtils;

import com.raldevan.app.ui.ProfileVideoDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.mall.ApiResult;
import app.mall.JsonResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.ui.BackgroundTask;

/**
 * Background step of the video detail pager: once the opened video's detail has loaded, fetches
 * the list the pager pages through (the ids it was opened with, else the author's works) and
 * hands it to the UI thread with the opened video's index.
 */
public final class VideoPlaylistLoadTask implements Runnable {
    public final ProfileVideoDetailActivity activity;
    public final String openId;
    public final long videoId;
    public final JSONObject video;

    public VideoPlaylistLoadTask(ProfileVideoDetailActivity activity, String openId, long videoId, JSONObject video) {
        this.activity = activity;
        this.openId = openId;
        this.videoId = videoId;
        this.video = video;
    }

    @Override
    public void run() {
        ProfileVideoDetailActivity a = activity;
        a.authorLoaded = true;
        String token = SessionTokenCache.getSessionToken(a);
        ArrayList<JSONObject> list = new ArrayList<>();
        long[] ids = a.playlistIds;
        if (ids != null && ids.length > 1) {
            for (long id : ids) {
                if (id == videoId) {
                    list.add(video);
                    continue;
                }
                ApiResult r = MallApi.fetchVideoDetail(id, token);
                if (r.success && r.json != null) list.add(r.json);
            }
        } else if (!TextUtils.isEmpty(openId)) {
            JsonResult r = MallApi.fetchVideoUserList(60, token, openId);
            if (!r.ok) return;
            JSONArray items = r.items;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) continue;
                list.add(item.optLong("id", 0L) == videoId ? video : item);
            }
        }
        if (list.size() <= 1) return;
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optLong("id", 0L) == videoId) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            list.add(0, video);
            index = 0;
        }
        a.runOnUiThread(new BackgroundTask(a, index, list, 12));
    }
}
