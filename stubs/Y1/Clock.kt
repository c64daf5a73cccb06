// Stand-in for the data-transport clock interface that MediaServiceHub implements.
package Y1

interface Clock {
    fun currentTimeMillis(): Long
}
