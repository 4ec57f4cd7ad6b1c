package app.navigation

/** The screens' navigation controller, under the name the contact and header screens hold it by. */
typealias RequestManager = androidx.navigation.NavController
