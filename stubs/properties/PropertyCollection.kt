// Stand-in for the property list scope.contributors fills (a mutable collection of property descriptors).
package properties

class PropertyCollection : ArrayList<Any>()
