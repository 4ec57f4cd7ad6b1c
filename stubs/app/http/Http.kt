// OkHttp's cookie types under the package app.multi.DelegatingHelper imports them from: its kind 13 is the
// client's CookieJar (SpacesChatsApp and ApiRequest hand it to OkHttpClient.Builder.cookieJar).
package app.http

typealias Cookie = okhttp3.Cookie
typealias CookieJar = okhttp3.CookieJar
typealias HttpUrl = okhttp3.HttpUrl
