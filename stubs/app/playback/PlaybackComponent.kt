// Stand-in: the playback half of app.builders.ComponentBuilder (a player library's internals).
package app.playback

interface PlaybackComponent
