// Stand-in for a player library's builder internals that app.multi.DelegatingHelper's factory kind reads: the two
// components it was given and the builder made from them. No app code constructs that kind.
package app.builders

import app.components.SourceComponent
import app.playback.PlaybackComponent

class BuilderArgs(@JvmField val primary: Any?, @JvmField val secondary: Any?)

class ComponentBuilder(@JvmField val source: SourceComponent, @JvmField val playback: PlaybackComponent)
