package config

/**
 * Build-time constants that ApiRequest reads by reflection (field "a", its failure code). This
 * build sets none, so ApiRequest.failureCode stays null.
 */
object RuntimeConstants
