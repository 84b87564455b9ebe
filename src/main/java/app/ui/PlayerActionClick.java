/*
 * Click listener for a music list entry. Mode 0 selects the entry at index through
 * MusicLinkageView.selectMusic, and other modes start it with playMusic(index, true).
 */
package app.ui;

import android.view.View;

/** 播放器列表项的点击（按 mode 区分）。 */
public final class PlayerActionClick implements View.OnClickListener {

    /**
     * Fixed at construction, so each list row needs its own instance.
     */
    public final int index;
    public final MusicLinkageView player;
    public final int mode;

    public PlayerActionClick(MusicLinkageView player, int index, int mode) {
        this.mode = mode;
        this.player = player;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                MusicLinkageView.selectMusic(player, index);
                break;
            default:
                player.playMusic(index, true);
                break;
        }
    }

}
