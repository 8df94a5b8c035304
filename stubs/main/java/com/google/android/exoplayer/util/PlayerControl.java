// Stand-in for ExoPlayer 1.x's PlayerControl (not served): start, pause and is-playing over a player.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {

    private final ExoPlayer player;

    public PlayerControl(ExoPlayer player) {
        this.player = player;
    }

    public void start() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }
}
