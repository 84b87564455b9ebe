/*
 * Kind 0 fetches the public profile for openId from /mall/mini/profile/public and turns success or
 * any failure into an ApiResult. It hands that result, with openId, to MultiTaskRunnable kind 13
 * on the UI thread. Other kinds reuse openId as a tab value: they pass it through
 * ProfileRelationsActivity.normalizeTab into the intent extra.
 */
package app.ui.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.raldevan.app.ui.ProfileRelationsActivity;

import org.json.JSONObject;

import app.account.SessionStore;
import app.mall.ApiResult;
import app.mall.AvatarUtils;
import app.mall.MallApi;

/** Loads a public profile (kind 0) or opens the relations screen on a tab (other kinds). */
public final class ProfileRelationsTask implements Runnable
{
    public final int kind;
    public final UserHomeFragment fragment;
    public final String openId;

public ProfileRelationsTask(final UserHomeFragment fragment, final String openid, final int id) {

     kind = id;
        this.fragment = fragment;
        openId = openid;
    }

    @Override
public final void run() {

        final String openId = this.openId;
        final Fragment fragment = this.fragment;
        switch (kind)
        {
            case 0:
            {
                final Context ctx = fragment.getContext();
                // A detached fragment has no context, so the task ends and nothing is posted.
                if (ctx == null)
                {
                    return;
                }
                // The session key from AvatarUtils decides between the authenticated request and
                // the public request below.
                final String sessionKeyOf = AvatarUtils.sessionKeyOf(SessionStore.getInstance(ctx));
                ApiResult apiResult;
                final String trim = openId.trim();
                // An openid that is blank after trimming produces a failure result without any
                // request, and that failure is still posted.
                if (trim.isEmpty())
                {
                    apiResult = ApiResult.failure("缺少用户标识");
                }
                else
                {
                    try
                    {
                        final JSONObject jsonObject = new JSONObject();
                        jsonObject.put("openid", trim);
                        JSONObject jsonObject2;
                        // A non-empty session key sends the request through postApi with the key;
                        // otherwise requestPublic sends it without one.
                        if (sessionKeyOf != null && !sessionKeyOf.isEmpty())
                        {
                            jsonObject2 = MallApi.postApi("/mall/mini/profile/public", sessionKeyOf, jsonObject);
                        }
                        else
                        {
                            jsonObject2 = MallApi.requestPublic("/mall/mini/profile/public", jsonObject);
                        }

                        // A non-zero code becomes a failure carrying the server's message, or the
                        // fallback text saying the profile fetch failed.
                        if (!MallApi.isCodeZero(jsonObject2))
                        {
                            apiResult = ApiResult.failure(MallApi.extractErrorMessage("获取用户资料失败", jsonObject2));
                        }
                        else
                        {
                            JSONObject data;
                            if (jsonObject2 != null)
                            {
                                data = jsonObject2.optJSONObject("data");
                            }
                            else
                            {
                                data = null;
                            }
                            // Success needs a data object; a missing one gives the failure saying
                            // the profile data is empty.
                            apiResult = data == null ? ApiResult.failure("资料数据为空")
                                    : new ApiResult(null, data, true);
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception, JSON errors included, becomes a failure carrying its
                        // message.
                        apiResult = ApiResult.failure(ex.getMessage());
                    }
                }

                final Activity activity = fragment.getActivity();
                // The fragment may have lost its activity while the request ran; then the result
                // is dropped.
                if (activity != null)
                {
                    activity.runOnUiThread(new MultiTaskRunnable(fragment, openId, apiResult, 13));
                }
                return;
            }
            default:
                // Only an added fragment goes on, since requireContext throws for one that is not
                // attached.
                if (fragment.isAdded())
                {
                    Context context = fragment.requireContext();
                    Intent intent = new Intent(context, ProfileRelationsActivity.class);
                    intent.putExtra("tab", ProfileRelationsActivity.normalizeTab(openId));
                    fragment.startActivity(intent);
                }
                return;
        }
    }
}
