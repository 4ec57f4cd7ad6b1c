// Stand-in for the callback type that TypeAnnotationContext's second constructor keeps (a library's
// listener interface; nothing calls it there).
package callbacks

interface Callback
