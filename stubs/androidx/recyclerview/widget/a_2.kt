// RecyclerView's LayoutManager under the generated name app.multi.DelegatingHelper casts its layout kinds to.
package androidx.recyclerview.widget

typealias a_2 = RecyclerView.LayoutManager
