package app.glue

/** The activity that hosts one fragment named in its intent, under the name the sync notice uses. */
typealias HostActivity = com.alladex.app.cyrinex.ui.ContainerActivity
