// Stand-in for ExoPlayer's Player.Listener as app.dispatch.DispatchRunnable kind 6 hands it on.
package app.codec

interface ChatListener
