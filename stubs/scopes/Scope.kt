// Stand-in for kotlin-reflect's MemberScope under the name app.chat.ui.TextareaDeferredAction uses.
package scopes

interface Scope
