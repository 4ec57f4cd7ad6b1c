package activities

/** The base of the app's activities, under the name the views and the deep-link handler use. */
typealias BaseActivity = app.glue.MediaViewerActivity
