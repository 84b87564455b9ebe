package app.ui;

import android.view.View;

/** 播放器控制按钮的点击（按 mode 区分）。 */
public final class PlayerControlClick implements View.OnClickListener {

    public final MusicLinkageView player;
    public final int mode;

    public PlayerControlClick(MusicLinkageView player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        // Mode 0 toggles the linkage, 1 calls playMusic with index -1 and false, and 2 turns the
        // linkage off. Any other mode toggles the music popup.
        switch (mode) {
            case 0:
                MusicLinkageView.toggleLinkage(player);
                break;
            case 1:
                player.playMusic(-1, false);
                break;
            case 2:
                MusicLinkageView.disableLinkage(player);
                break;
            default:
                MusicLinkageView.togglePopup(player);
                break;
        }
    }

}
