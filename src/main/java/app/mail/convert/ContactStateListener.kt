package app.mail.convert

/**
 * A view that a ContactModel tells when its state changes; the contact keeps it weakly and posts
 * the update to the views still bound to it.
 */
interface ContactStateListener
