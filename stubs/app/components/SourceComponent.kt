// Stand-in: the media source half of app.builders.ComponentBuilder (a player library's internals).
package app.components

interface SourceComponent
