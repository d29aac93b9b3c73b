// Stand-in for the android-youtube-player library's player handle (a WebView/JS host that cannot
// run here): only the calls the video screen makes. YouTubePlayerView implements it.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

/**
 * Lacks the library's seekTo and cueVideo.
 */
public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();
}
