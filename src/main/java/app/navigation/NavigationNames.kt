package app.navigation

import androidx.navigation.NavOptions

/** Navigation options (single top, pop-up target, animations), as those actions build them. */
typealias DialogOptions = NavOptions
