// Stand-in for the dependency-injection supplier interface that MediaServiceHub implements.
package V2

interface Supplier<T> {
    fun get(): T
}
