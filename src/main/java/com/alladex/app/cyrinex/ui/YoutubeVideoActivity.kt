/*
 * Shows a YouTube player screen. It reads an ExternalVideoModel from the "external_video" intent
 * extra, inflates the player layout, ties the player view to the activity lifecycle and attaches a
 * PlayerListener to it.
 */
package com.alladex.app.cyrinex.ui

import android.os.Bundle
import app.glue.MediaViewerActivity
import com.alladex.app.cyrinex.R
import com.alladex.app.cyrinex.models.files.ExternalVideoModel
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import player.PlayerListener

class YoutubeVideoActivity : MediaViewerActivity() {

    var playerView: YouTubePlayerView? = null
    var externalVideo: ExternalVideoModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // This is set before super.onCreate so the value is already in place while the base
        // class's onCreate runs.
        swipeDisabled = true
        super.onCreate(savedInstanceState)
        // The up arrow is shown only when this activity is not the root of its task, so there is
        // another screen to go back to.
        if (!isTaskRoot) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        externalVideo = intent.getParcelableExtra(EXTERNAL_VIDEO)
        setContentView(R.layout.activity_youtube_video)

        playerView = findViewById(R.id.player_view)
        // Let the player follow the activity lifecycle
        lifecycle.addObserver(playerView!!)
        playerView!!.addYouTubePlayerListener(PlayerListener(this, 2))
    }

    companion object {
        private const val EXTERNAL_VIDEO = "external_video"
    }
}
