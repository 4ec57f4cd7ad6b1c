// Stand-in for app measurement's consent types (play-services-measurement internals), named by
// TaskRunnable's measurement kinds.
package app.tasks

enum class ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }
