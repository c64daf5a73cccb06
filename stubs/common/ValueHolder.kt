// Stand-in for the holder of a value that DispatchTask reads as a queue request's owner.
package common

class ValueHolder(val value: Any?)
