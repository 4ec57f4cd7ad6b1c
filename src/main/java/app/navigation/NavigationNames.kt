package app.navigation

import androidx.navigation.NavController
import androidx.navigation.NavOptions

/** The screens' navigation controller, under the name the contact and profile actions use. */
typealias RequestManager = NavController

/** Navigation options (single top, pop-up target, animations), as those actions build them. */
typealias DialogOptions = NavOptions
