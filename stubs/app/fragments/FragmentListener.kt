// The fragment-side names app.multi.DelegatingHelper's kind 19 uses: a marker for the fragment listener role
// and the fragment it describes (androidx's own Fragment).
package app.fragments

interface FragmentListener

typealias HostedFragment = androidx.fragment.app.Fragment
