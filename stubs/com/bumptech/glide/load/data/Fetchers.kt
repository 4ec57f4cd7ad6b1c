// Glide's data fetchers under the generated names that app.multi.DelegatingHelper and app.holder.MultiRoleHolder
// use (their loader-factory kinds, which only Glide's own registry would build): e_2 is Glide's DataFetcher, and
// m_2, a_2 and j pick Glide's own local-uri and asset-path fetchers (1 the stream one, else the file-descriptor
// one).
package com.bumptech.glide.load.data

import android.content.ContentResolver
import android.content.res.AssetManager
import android.net.Uri

typealias e_2 = DataFetcher<*>

fun m_2(kind: Int, uri: Uri, resolver: ContentResolver): DataFetcher<*> =
    if (kind == 1) StreamLocalUriFetcher(resolver, uri) else FileDescriptorLocalUriFetcher(resolver, uri)

fun a_2(resolver: ContentResolver, uri: Uri, kind: Int): DataFetcher<*> = m_2(kind, uri, resolver)

fun j(assets: AssetManager, path: String, kind: Int): DataFetcher<*> =
    if (kind == 1) StreamAssetPathFetcher(assets, path) else FileDescriptorAssetPathFetcher(assets, path)
