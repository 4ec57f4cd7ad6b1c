// OkHttp's cookie parser (Cookie.parse(url, header)) under the name app.multi.DelegatingHelper's cookie jar
// (kind 13) calls it by.
package app.cookies

typealias CookieParser = okhttp3.Cookie.Companion
