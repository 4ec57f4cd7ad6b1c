package B4

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import com.alladex.app.cyrinex.services.AudioService
import com.alladex.app.cyrinex.ui.MainActivity
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * What the music notification of AudioService shows (kind 24, the one kind the tree makes): the
 * current track's title, artist and cover, and a tap that opens MainActivity.
 */
class C_2(@JvmField val kind: Int) : PlayerNotificationManager.MediaDescriptionAdapter {

    override fun getCurrentContentTitle(player: Player): CharSequence =
        AudioService.instance?.currentTrack?.title ?: ""

    override fun getCurrentContentText(player: Player): CharSequence? =
        AudioService.instance?.currentTrack?.artist

    /** Same tap target as the notification of AudioServiceLT30. */
    override fun createCurrentContentIntent(player: Player): PendingIntent? {
        val service = AudioService.instance ?: return null
        val intent = Intent(service, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return PendingIntent.getActivity(
            service, 11001, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /** A loaded cover at once; otherwise the cover is loaded and handed to the notification. */
    override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? {
        val track = AudioService.instance?.currentTrack ?: return null
        if (track.coverLoaded()) return track.getCover()
        track.getAlbumPictureBitmap { cover -> if (cover != null) callback.onBitmap(cover) }
        return null
    }
}
