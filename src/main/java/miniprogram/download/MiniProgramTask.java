/*
 * Runs one network call for an account and a program, chosen by kind. Kind 0 asks the server to
 * drop the uuid from the account's downloaded-program list. Every other kind calls
 * MallApi.unregisterPush, but only when MallApi.isMd5Hex accepts the account. Exceptions are
 * caught and discarded in both branches.
 */
package miniprogram.download;

import app.mall.MallApi;

import app.remote.ProgramApi;

import org.json.JSONObject;

public final class MiniProgramTask implements Runnable {
    /**
     * 0 picks the remove request; any other value picks the unregister branch.
     */
    public final int kind;
    public final String openId;
    public final String uuid;

    public MiniProgramTask(String openId, String uuid, int kind) {
        this.kind = kind;
        this.openId = openId;
        this.uuid = uuid;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Drop the program from the account's remote download list
                String account = this.openId;
                String programUuid = this.uuid;
                try {
                    JSONObject body = new JSONObject();
                    body.put("openid", account);
                    body.put("uuid", programUuid);
                    ProgramApi.getInstance().postJson("/app/user/downloaded-programs/remove", body);
                } catch (Exception e) {
                    e.getMessage();
                }

                return;
            }
            default: {
                String account = this.openId;
                String programUuid = this.uuid;
                try {
                    // Accounts that fail this check are skipped silently.
                    if (MallApi.isMd5Hex(account)) {
                        MallApi.unregisterPush(account, programUuid);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }

                return;
            }
        }

    }
}
