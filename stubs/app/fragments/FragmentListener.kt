// A marker for the fragment listener role that app.multi.DelegatingHelper's kind 19 plays (the fragment it
// describes is androidx's own Fragment).
package app.fragments

interface FragmentListener
