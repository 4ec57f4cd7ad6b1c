package app.contacts

/**
 * The mail composer that a MessageView hands a tap on a talk member's name to: the name goes into
 * its input as "@name" (TextareaDeferredAction kind 10 does the insert).
 */
interface TalkerClickListener
