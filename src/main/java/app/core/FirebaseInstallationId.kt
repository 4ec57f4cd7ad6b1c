/*
 * Holds an installation id and its auth token as a nullable value pair with data-class equality.
 */
package app.core

data class FirebaseInstallationId(val fid: String?, val authToken: String?)
