// Stand-in for the holder of an APK's opened zip file and the native library entry found in it.
package B

import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class NativeLibraryEntry(val kind: Int, val flag: Boolean) {
    var zipFile: ZipFile? = null
    var entry: ZipEntry? = null
}
