// Stand-in for the WebView plugin's reply wrapper of a Kotlin Result.
package t4

class G_2(val result: Result<Any?>)
