// The metadata owner of DrmSession's kind-2 case, under the name WorkTask kind 0 reads it by.
package glue

typealias StoreRef = app.storage.Sink
