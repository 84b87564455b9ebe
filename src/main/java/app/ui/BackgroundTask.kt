/*
 * Runs one of several unrelated jobs chosen by kind, reading target, arg and payload differently
 * in each branch. Some branches do network or token work on the calling thread and then hand
 * results to the main thread: through runOnUiThread, a Handler, a fragment helper or a second
 * BackgroundTask (kind 6 posts kind 7). Other branches only forward a callback or update views, so
 * the caller must pick the thread. The three private helpers serve kind 0 only: they probe a
 * remote file's byte length with a HEAD request first and a one-byte ranged GET second.
 */
package app.ui

import app.ui.handlers.AudioWebTask
import app.ui.handlers.DataLoadRunnable
import app.ui.handlers.MallWebTask
import app.ui.handlers.MediaControlCallback
import app.ui.handlers.ResetPasswordRunnable
import app.fragments.ResultForwarder
import app.ui.handlers.UserHomeFragment
import app.ui.handlers.VideoFeedFragment
import app.ui.handlers.WorksTabController

import app.api.ApiClient

import app.prefs.AppPrefs

import app.account.PhoneEmailValidator
import app.account.SessionStore
import app.account.TokenFetcher

import app.activity.ActivityRef

import app.core.CaptureCallbackHolder
import app.core.DeviceCallbackHolder

import app.listeners.ListenerEvent
import app.listeners.ListenerHolder

import app.mall.ApiResult
import app.mall.AudioPipelineWorker
import app.mall.AvatarUtils
import app.mall.JsonResult
import app.mall.MallApi
import app.mall.MediaItem
import app.mall.SessionTokenCache

import app.media.util.ComponentNode
import app.media.util.DraftSource

import app.remote.ProgramApi

import app.util.ToastHelper

import app.webbridge.JsBridge

import com.raldevan.app.R
import com.raldevan.app.ui.AudioWebActivity
import com.raldevan.app.ui.EnterpriseProductLinksActivity
import com.raldevan.app.ui.MainActivity
import com.raldevan.app.ui.MallWebActivity
import com.raldevan.app.ui.MessageNotifyListActivity
import com.raldevan.app.ui.NativeVideoFeedActivity
import com.raldevan.app.ui.ProfileVideoDetailActivity
import com.raldevan.app.ui.ResetPasswordActivity
import com.raldevan.app.ui.SearchActivity

import android.content.Intent
import android.content.IntentSender
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.view.TouchDelegate
import android.view.View
import android.webkit.WebView

import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONArray
import org.json.JSONObject

/** 按 kind 分派执行的多用途 Runnable，arg 与 payload 的含义随 kind 而定 */
class BackgroundTask(
    val target: Any?,
    val arg: Int,
    val payload: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Same fields with payload before arg, so BackgroundTask(activity, result, page, 7) in kind 6
     * resolves here and stores page as arg.
     */
    constructor(target: Any?, payload: Any?, arg: Int, kind: Int) : this(target, arg, payload, kind)

    /**
     * Does no thread switching of its own. Any kind outside 0..23 falls to the last branch, which
     * expects a JsBridge target.
     */
    override fun run() {
        // Each branch casts target and payload to its expected types, so a task built with a
        // mismatched kind throws ClassCastException out of run.
        when (kind) {
            0 -> { // 为缺少有效 fileSize 的条目探测文件大小
                @Suppress("UNCHECKED_CAST")
                val list = payload as ArrayList<JSONObject?>
                val sv = target as AudioSceneView
                for (o in list) {
                    if (o == null) continue
                    // A size below 256 bytes counts as unknown here. The probe helpers use the
                    // same threshold, so a probed length of 100 is never accepted.
                    var size = AudioSceneView.extractFileSize(o)

                    // 大小未知时尝试通过网络探测
                    if (size < 256) {
                        var probed = 0L
                        // Every candidate URL built from the entry's audio URL is probed. Null or
                        // blank candidates count as 0.
                        val candidates = AudioSceneView.buildAudioUrls(
                            AudioSceneView.findAudioUrl(o)
                        )
                        for (candidate in candidates) {
                            val len = if (candidate != null && candidate.trim().isNotEmpty()) {
                                probeContentLength(candidate.trim())
                            } else {
                                0L
                            }
                            // Keeps the largest length over all candidates. For example, probes
                            // returning 0, 5000 and 4800 leave probed at 5000.
                            if (len > probed) probed = len
                        }
                        // fileSize is overwritten only when a probe reached the threshold, so an
                        // entry whose probes all fail keeps its original value.
                        if (probed >= 256) {
                            try {
                                o.put("fileSize", probed)
                                size = probed
                            } catch (_: Exception) {
                            }
                        }
                    }
                    // Both ready flags are written for every non-null entry, whether or not a
                    // probe ran. Duration counts as ready only when optDurationMs is positive.
                    val hasSize = size >= 256
                    try {
                        o.put("_sizeReady", hasSize)
                        o.put("_durationReady", AudioSceneView.optDurationMs(o) > 0L)
                    } catch (_: Exception) {
                    }
                }
                // One TaskRunnable3 is posted after the whole list is processed. The JSONObjects
                // were changed in place, so the receiver sees the new fields through the same
                // list.
                sv.mainHandler.post(TaskRunnable3(arg, 1, sv))
            }
            1 -> { // AudioWebActivity 获取令牌后回到主线程继续
                val activity = target as AudioWebActivity
                val store = SessionStore.getInstance(activity)
                // The token fetch runs on whatever thread runs this task. Only the outcome is
                // moved to the UI thread.
                val tokenResult = TokenFetcher.fetchToken(store)
                if (tokenResult.ok) {
                    val token = tokenResult.token
                    // A usable token must be non-null, non-empty and not rejected by
                    // MallApi.isInvalidToken. Anything else falls through to AudioWebTask with
                    // code 3.
                    if (token != null && !token.isEmpty() && !MallApi.isInvalidToken(token)) {
                        val id = payload as String
                        // An empty payload id is replaced by the stored user id before continuing.
                        val resolvedId = if (id.isEmpty()) store.getUserId() else id
                        activity.runOnUiThread(PendingTask(activity, token, resolvedId, arg))
                        // The return keeps the failure fallback below from also running.
                        return
                    }
                }
                activity.runOnUiThread(AudioWebTask(activity, 3))
            }
            2 -> { // EnterpriseProductLinksActivity 处理请求结果
                val activity = target as EnterpriseProductLinksActivity
                val result = payload as ApiResult
                if (!result.success) {
                    val message = result.message
                    // On failure, shows the result message if present, otherwise a fixed string
                    // resource.
                    ToastHelper.showToast(activity, message ?: activity.getString(2131886510), 0)
                } else {
                    // arg 1 selects a different success message. The link list is reloaded after
                    // either success message.
                    val messageRes = if (arg == 1) 2131886955 else 2131886953
                    ToastHelper.showToast(activity, activity.getString(messageRes), 0)
                    activity.loadLinks()
                }
            }
            3 -> { // 转发结果给监听者
                val forwarder = target as ResultForwarder
                // arg is passed through unchanged as the first argument to onResult.
                forwarder.listener.onResult(arg, payload as String)
            }
            4 -> { // MainActivity 切换底部导航项后刷新布局
                val activity = target as MainActivity
                val itemId = arg
                val decorView = payload as View
                // A finishing or destroyed activity is skipped before its fragment manager or
                // layout is touched.
                if (activity.isFinishing || activity.isDestroyed) return
                activity.updateNavLayout(itemId)
                if (itemId == R.id.nav_device) {
                    // The device tab is shown only when its fragment already exists and is hidden.
                    // A missing fragment is not created here.
                    val frag = activity.getSupportFragmentManager().findFragmentByTag("tab_device")
                    if (frag != null && frag.isHidden) {
                        activity.showFragment(R.id.nav_device)
                    }
                }
                // The layout pass is requested on the payload view after the navigation update.
                decorView.requestLayout()
            }
            5 -> { // MallWebActivity：仍是同一轮加载且 WebView 可用时在后台线程执行
                // arg carries the epoch from scheduling time. A mismatch with the current
                // lifecycleEpoch drops a task left over from an earlier load.
                val epoch = arg
                val activity = target as MallWebActivity
                // The identity check (===) also drops the task when the WebView has been replaced
                // since it was scheduled.
                if (epoch == activity.lifecycleEpoch && activity.isWebViewAlive() && activity.webView === payload as WebView? && activity.isWebViewAlive()) {
                    Thread(MallWebTask(activity, 3)).start()
                }
            }
            6 -> { // MessageNotifyListActivity 拉取一页通知
                val page = arg
                val activity = target as MessageNotifyListActivity
                val sessionToken = SessionTokenCache.getSessionToken(activity)
                // Requests 20 items per page, and payload is passed as the last query argument.
                // The result returns to the UI thread as kind 7, with the same page number.
                val result = MallApi.fetchNotifyList(page, 20, sessionToken, payload as String)
                activity.runOnUiThread(BackgroundTask(activity, result, page, 7))
            }
            7 -> { // MessageNotifyListActivity 一页通知拉取完成
                val page = arg
                val activity = target as MessageNotifyListActivity
                // The loading flag is cleared before the isFinishing check, so a finishing
                // activity does not stay marked as loading.
                activity.loading.set(false)
                if (activity.isFinishing) return
                val result = payload as AudioPipelineWorker
                // ended false is handled as a failed load. sink, when it is a String, is shown as
                // the message.
                if (!result.ended) {
                    ToastHelper.showToast(activity, (result.sink as String?) ?: activity.getString(R.string.load_failed), 0)
                    activity.updateEmptyState()
                    return
                }
                // startPosUs supplies the total count, and inputFormat supplies the page's
                // JSONArray.
                activity.total = result.startPosUs
                val list = activity.items
                val start = list.size
                val arr = result.inputFormat as JSONArray
                for (i in 0 until arr.length()) {
                    val o = arr.optJSONObject(i)
                    if (o != null) list.add(o)
                }
                // The page counter advances only when the response held elements; for example,
                // page 3 with 20 rows sets page to 4. An empty first page triggers a full refresh
                // instead.
                if (arr.length() > 0) {
                    activity.page = page + 1
                    activity.adapter.notifyItemRangeInserted(start, arr.length())
                } else if (page == 1) {
                    activity.adapter.notifyDataSetChanged()
                }
                activity.updateEmptyState()
            }
            8 -> { // MessageNotifyListActivity 将条目标记为已读
                val result = payload as JSONObject
                val pos = arg
                val activity = target as MessageNotifyListActivity
                try {
                    // Both read markers are set on the shared JSONObject in place, and the row at
                    // pos is then rebound.
                    result.put("read", true)
                    result.put("readFlag", 1)
                } catch (_: Exception) {
                }
                activity.adapter.notifyItemChanged(pos)
            }
            9 -> { // NativeVideoFeedActivity 一页视频加载完成
                val page = arg
                val activity = target as NativeVideoFeedActivity
                // hasMore is set false before the result is checked, so a failed load leaves it
                // false.
                activity.hasMore = false
                val result = payload as JsonResult
                if (!result.ok) return
                val before = activity.videos.size
                val arr = result.items
                activity.appendVideos(arr)
                // added counts what appendVideos actually inserted, which need not equal the array
                // length.
                val added = activity.videos.size - before
                if (added > 0) {
                    activity.adapter.notifyItemRangeInserted(before, added)
                }
                // autoPlay becomes true only when the page returned at least 10 items. For
                // example, a final page of 7 items sets it false.
                activity.autoPlay = arr.length() >= 10
                activity.page = page + 1
            }
            10 -> { // VideoFeedFragment 拉取一页视频
                val page = arg
                val fragment = target as VideoFeedFragment
                // Requests 20 items per page with the current user id. The last argument is null.
                val result = MallApi.fetchVideoFeed(page, 20, fragment.currentUserId(), payload as String, null)
                fragment.runOnUi(DataLoadRunnable(fragment, result, page))
            }
            11 -> { // 向四周扩大 View 的点击区域
                // arg is the number of pixels added on every side. For example, a hit rect of
                // (10,10,50,50) with 8 becomes (2,2,58,58).
                val expand = arg
                val r = Rect()
                val btn = target as View
                // getHitRect gives bounds in the parent's coordinates, so the payload view should
                // be the button's parent. Setting the delegate replaces any delegate already on
                // it.
                btn.getHitRect(r)
                r.top -= expand
                r.left -= expand
                r.right += expand
                r.bottom += expand
                val d = TouchDelegate(r, btn)
                (payload as View).touchDelegate = d
            }
            12 -> { // ProfileVideoDetailActivity 填充视频列表并定位到起始条目
                val index = arg
                val activity = target as ProfileVideoDetailActivity
                // prefetchFlag makes this branch run at most once per activity. It is set before
                // the list is filled.
                if (activity.isFinishing || activity.prefetchFlag) return
                activity.prefetchFlag = true
                activity.videoList.clear()
                @Suppress("UNCHECKED_CAST")
                val videos = payload as ArrayList<JSONObject>
                activity.videoList.addAll(videos)
                activity.prefetchVideos(videos)
                activity.adapter.notifyDataSetChanged()
                // The start index is converted by toInfinitePosition before the pager jumps to it
                // without animation.
                val position = activity.toInfinitePosition(index)
                activity.viewPager.setCurrentItem(position, false)
                activity.statusFlag = position
                // The follow-up TaskRunnable3 with code 16 is posted to the pager, so it runs
                // after the current item change has been queued.
                activity.viewPager.post(TaskRunnable3(position, 16, activity))
            }
            13 -> { // WorksTabController 加载列表后回到主线程展示
                val json = payload as String
                val tab = target as WorksTabController
                // Starts with an empty list, so a failed load still delivers a list along with the
                // exception message in err.
                var items: ArrayList<*> = ArrayList<Any>()
                var err: String? = null
                try {
                    items = tab.loadItems(json)
                } catch (e: Exception) {
                    err = e.message
                }
                val host = (tab.fragment as MediaControlCallback).getFragment()
                // Posts only while the host fragment is added, since requireActivity would throw
                // otherwise.
                if (host.isAdded) {
                    @Suppress("UNCHECKED_CAST")
                    val loaded = items as ArrayList<MediaItem>
                    host.requireActivity().runOnUiThread { tab.applyLoadedItems(arg, json, err, loaded) }
                }
            }
            14 -> { // ResetPasswordActivity 按手机号或邮箱发起重置请求
                val sendType = arg
                val activity = target as ResetPasswordActivity
                // sendType 1 sends a normalized phone reset. Every other value sends an email
                // reset with the activity's country code.
                val req = if (sendType == 1) {
                    val raw = payload as String
                    val phone = PhoneEmailValidator.normalizePhone(raw)
                    ApiClient.requestPhoneReset(phone)
                } else {
                    val rawEmail = payload as String
                    val email = PhoneEmailValidator.normalizeEmail(rawEmail)
                    ApiClient.requestEmailReset(email, activity.countryCode)
                }
                // The request result is handed to ResetPasswordRunnable with code 0 on the UI
                // thread.
                activity.runOnUiThread(ResetPasswordRunnable(activity, req, 0))
            }
            15 -> { // SearchActivity 更新条目进度
                val filePath = payload as String
                val progress = arg
                val prefs = target as AppPrefs
                val activity = prefs.host as SearchActivity
                // The integer progress in arg is converted to float for the adapter entry keyed by
                // filePath.
                activity.adapter.updateProgress(filePath, progress.toFloat())
            }
            16 -> { // UserHomeFragment 拉取用户列表
                val fragment = target as UserHomeFragment
                // Returns without posting anything when the fragment has no context.
                val sessionKey = AvatarUtils.sessionKeyOf(SessionStore.getInstance(fragment.context ?: return))
                val query = payload as String
                // Requests up to 60 users. Null JSON entries and items that MediaItem.fromJson
                // rejects are skipped.
                val result = MallApi.fetchVideoUserList(60, sessionKey, query)
                val items = ArrayList<MediaItem>()
                if (result.ok) {
                    val arr = result.items
                    for (i in 0 until arr.length()) {
                        val item = MediaItem.fromJson(arr.optJSONObject(i))
                        if (item != null) items.add(item)
                    }
                }
                // Sorting and delivery happen even when the request failed, so the UI then
                // receives an empty list.
                MediaItem.sortItems(items)
                // Nothing is delivered if the fragment is no longer attached to an activity.
                fragment.activity?.runOnUiThread(PendingTask(fragment, arg, query, items, 6))
            }
            17 -> { // 向所有未释放的监听者派发事件
                val flag = arg
                val event = payload
                @Suppress("UNCHECKED_CAST")
                val set = target as CopyOnWriteArraySet<ListenerHolder>
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // during dispatch do not break the loop.
                for (holder in set) {
                    if (holder.released) continue
                    // A flag of -1 means no flag is recorded. Every non-released holder is still
                    // marked and receives the event.
                    if (flag != -1) holder.flags.add(flag)
                    holder.needsIterationFinishedEvent = true
                    (event as ListenerEvent).invoke(holder.listener)
                }
            }
            18 -> { // 按请求码分发结果；回调尚未注册时暂存结果
                val requestCode = arg
                val activity = target as ActivityRef
                // The delivered value is the target of the SessionStore passed as payload.
                val result = (payload as SessionStore).target as Serializable?
                val key = activity.requestKeys[requestCode]
                if (key != null) {
                    val launcher = activity.launchers[key]
                    val cb = launcher?.callback
                    // With no callback registered, the pending value is dropped and the result is
                    // stored under its key for later delivery.
                    if (cb == null) {
                        activity.pendingValues.remove(key)
                        activity.storedResults.put(key, result)
                    } else if (activity.pendingKeys.remove(key)) {
                        cb.onResult(result)
                    }
                }
            }
            19 -> { // 启动 IntentSender 失败时把异常作为结果分发
                val activity = target as ActivityRef
                val e = payload as IntentSender.SendIntentException
                // The exception travels inside an Intent that uses the androidx
                // IntentSender-request action and extra names. It is dispatched with result code
                // 0, the value of Activity.RESULT_CANCELED.
                val exIntent = Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", e)
                activity.dispatchResult(arg, 0, exIntent)
            }
            20 -> {
                val node = target as ComponentNode
                // arg and the ProgramApi payload are passed unchanged to the node.
                node.setProgram(arg, payload as ProgramApi)
            }
            21 -> {
                val node = target as ComponentNode
                // arg and the DraftSource payload are passed unchanged to the node.
                node.setDraftSource(arg, payload as DraftSource)
            }
            22 -> { // 转发 onCaptureSequenceAborted
                val holder = target as CaptureCallbackHolder
                val cb = holder.callback as CameraCaptureSession.CaptureCallback
                // arg is the aborted sequence id, and payload is the session.
                cb.onCaptureSequenceAborted(payload as CameraCaptureSession, arg)
            }
            23 -> { // 转发 CameraDevice.StateCallback.onError
                val holder = target as DeviceCallbackHolder
                val callback = holder.callback as CameraDevice.StateCallback
                // arg is the camera error code, and payload is the device that failed.
                callback.onError(payload as CameraDevice, arg)
            }
            else -> { // JsBridge 预听音频播放控制
                // arg serves as the seek position in milliseconds for the play and seek actions.
                val action = payload as String
                val seekMs = arg
                val bridge = target as JsBridge
                // All player access happens under playerLock, so preview actions from different
                // threads run one at a time.
                synchronized(bridge.playerLock) {
                    try {
                        val player = bridge.previewPlayer
                        // release runs even when no player exists. Every other action needs a
                        // player, and unknown actions do nothing.
                        if ("release" == action) {
                            bridge.releasePreviewAudio()
                        } else if (player != null) {
                            when (action) {
                                "play" -> {
                                    // play seeks only for a positive position, then starts only if
                                    // not already playing.
                                    if (seekMs > 0) player.seekTo(seekMs)
                                    if (!player.isPlaying) player.start()
                                }
                                "pause" -> if (player.isPlaying) player.pause()
                                "stop" -> {
                                    // stop pauses and rewinds to 0 rather than ending the player.
                                    if (player.isPlaying) player.pause()
                                    player.seekTo(0)
                                }
                                "seek" -> player.seekTo(seekMs)
                            }
                        }
                    } catch (e: Exception) {
                        e.message
                    }
                }
            }
        }
    }

    /**
     * Follows redirects and waits at most 6 s to connect and 6 s to read. Any 2xx or 3xx status is
     * accepted, but a length below 256 or an unknown length (-1) returns -1, as does any
     * exception.
     */
    private fun headContentLength(urlStr: String): Long {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true
            conn.connectTimeout = 6000
            conn.readTimeout = 6000
            conn.requestMethod = "HEAD"
            val code = conn.responseCode
            if (code in 200..399) {
                conn.contentLengthLong.takeIf { it >= 256L } ?: -1L
            } else {
                -1L
            }
        } catch (_: Exception) {
            -1L
        } finally {
            // The connection is released on every path, including early returns and exceptions.
            conn?.disconnect()
        }
    }

    /**
     * HEAD 未取得有效长度时，改用 GET Range 请求读取总长度。
     */
    private fun rangeContentLength(urlStr: String): Long {
        // Requests only the first byte, so the total must come from Content-Range or from a server
        // that ignored the range. Returns 0 when neither yields at least 256.
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(urlStr).openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true
            conn.connectTimeout = 6000
            conn.readTimeout = 6000
            conn.requestMethod = "GET"
            conn.setRequestProperty("Range", "bytes=0-0")
            val code = conn.responseCode
            if (code !in 200..299 && code != 206) {
                0L
            } else {
                val cr = conn.getHeaderField("Content-Range")
                if (!cr.isNullOrEmpty()) {
                    // Takes the part after the last slash. For example, "bytes 0-0/123456" gives
                    // 123456, while an unparsable total such as "*" falls through to
                    // Content-Length.
                    val slash = cr.lastIndexOf('/')
                    if (slash >= 0 && slash + 1 < cr.length) {
                        val totalStr = cr.substring(slash + 1).trim()
                        try {
                            val total = totalStr.toLong()
                            if (total >= 256L) return total
                        } catch (_: Exception) {}
                    }
                }
                val len = conn.contentLengthLong
                when {
                    // A 206 with a body of 2 bytes or less carries only the requested byte, not
                    // the file size. A 200 that ignored the range reports the full length here.
                    code == 206 && len <= 2L -> 0L
                    len >= 256L -> len
                    else -> 0L
                }
            }
        } catch (_: Exception) {
            0L
        } finally {
            // The connection is released on every path, including the early return inside the
            // Content-Range parse.
            conn?.disconnect()
        }
    }

    /**
     * A positive HEAD result wins. Otherwise the ranged GET decides, and a result of 0 from both
     * leaves the caller treating the size as unknown.
     */
    private fun probeContentLength(urlStr: String): Long {
        val head = headContentLength(urlStr)
        if (head > 0L) return head
        return rangeContentLength(urlStr)
    }
}
