// Stand-in for the android-youtube-player library's listener base class: the two events the video
// screen overrides. Both arrive on the main looper.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * Lacks onStateChange, onError and the library's other events.
 */
public abstract class AbstractYouTubePlayerListener {
    public void onReady(YouTubePlayer youTubePlayer) {
    }

    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
    }
}
