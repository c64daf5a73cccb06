/*
 * Combines several unrelated service implementations in one class, and its integer type field
 * picks what the branching methods return: a KeyAgreement or a Mac, and an executor wrapper or a
 * job scheduler. The companion object holds static helpers. They create a MediaCodec by name
 * inside a trace section, marshal a list of mapped bundles plus a long into parcel bytes, and scan
 * the base and split APKs for native library entries. createAdapter builds on createCodec and then
 * configures and starts the codec. Both native-library searches get their list of archives to open
 * from getApkPaths.
 */
package app.core

import B.NativeLibraryEntry
import B2.ExecutorWrapper
import W0.BundleMapper
import W3.BinaryMessenger
import U3.ChannelHandler
import media.CueList
import P2.CodecConfig
import e4.CodecCallback
import e4.DefaultCodecAdapter
import f2.CryptoFactory
import androidx.preference.Preference.SummaryProvider
import k.Event
import k.RequestContext
import k.StateListener
import k0.AdapterFactory
import k0.CodecInfo
import k0.MediaCodecAdapter
import logging.Logger
import T1.JobPriority
import c2.JobConfig
import c2.JobFlag
import c2.JobScheduler
import V2.Supplier
import Y1.Clock
import f4.MessageChannel
import f4.StringCodec

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Trace
import android.support.v4.media.session.SessionState
import android.text.TextUtils
import android.util.Base64
import android.view.Surface

import androidx.preference.EditTextPreference
import androidx.preference.Preference

import com.hooshi.app.R

import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.ObjectOutputStream
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.Arrays
import java.util.Collections
import java.util.Enumeration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.regex.Pattern
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

import javax.crypto.KeyAgreement
import javax.crypto.Mac

class MediaServiceHub : Supplier<Any?>, Clock, CryptoFactory, SummaryProvider,
    AdapterFactory, StateListener {
    /** Selects which of the merged behaviours this instance provides. */
    @JvmField
    val type: Int

    constructor(type: Int) {
        this.type = type
    }

    /**
     * The extra argument is not stored; only type is kept.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(type: Int, ignored: Any?) {
        this.type = type
    }

    /**
     * type is fixed at 3, whatever the argument.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(sessionState: SessionState) {
        this.type = 3
        CopyOnWriteArrayList<Any>()
    }

    /**
     * Fixes type at 13 and installs a ChannelHandler built from this instance as the handler of a
     * string-codec channel named flutter/deferredcomponent on the given messenger.
     */
    constructor(messenger: BinaryMessenger) {
        this.type = 13
        val handler = ChannelHandler(17, this)
        MessageChannel(messenger, "flutter/deferredcomponent", StringCodec.INSTANCE, null).setHandler(handler)
        SessionState.getInstance()
        HashMap<Any, Any>()
    }

    companion object {

        /**
         * Static mutable slot that stays null until something assigns it.
         */
        @JvmField
        var instance: MediaServiceHub? = null

        /**
         * Closes the given closeable, ignoring any [IOException].
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            // A null closeable does nothing, and only IOException is swallowed, so any other
            // exception thrown by close still propagates.
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    // Closing quietly, so ignore the exception.
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun createCodec(configuration: CodecConfig): MediaCodec {
            // The codec name comes from the configuration's CodecInfo, and the trace section
            // covers only the creation call.
            val codecName = (configuration.codecInfo as CodecInfo).name
            Trace.beginSection("createCodec:$codecName")
            try {
                return MediaCodec.createByCodecName(codecName)
            } finally {
                Trace.endSection()
            }
        }

        @JvmStatic
        fun bundleToBytes(info: Long, cues: CueList): ByteArray {
            // Each cue is mapped to a Bundle through BundleMapper(0), keeping order
            // and any null results, so three input elements give a list of size three.
            val mapper = BundleMapper(0)
            val bundles = ArrayList<Bundle?>(cues.size)
            for (cue in cues) {
                bundles.add(mapper.apply(cue) as Bundle?)
            }

            // The outer bundle holds the mapped list under key c and info under key d, and both
            // keys must match on the reading side.
            val outBundle = Bundle()
            outBundle.putParcelableArrayList("c", bundles)
            outBundle.putLong("d", info)

            val parcel = Parcel.obtain()
            parcel.writeBundle(outBundle)
            val bytes = parcel.marshall()
            // Recycling happens after marshall has copied the parcel contents into the returned
            // array.
            parcel.recycle()
            return bytes
        }

        /**
         * Looks for the given native library for one of the given ABIs in the app's APK(s). The
         * APK and the found entry are stored in a [NativeLibraryEntry] object that is returned.
         *
         * @param context  Current context.
         * @param abis     ABIs that the library should support.
         * @param libName  Name of the native library.
         * @param logger   Logger.
         */
        @JvmStatic
        fun findNativeLibrary(
            context: Context,
            abis: Array<String>,
            libName: String,
            logger: Logger
        ): NativeLibraryEntry? {
            // APKs are searched in the order getApkPaths returns them, base APK first, and the
            // first matching entry wins; within one APK the ABIs are tried in the caller's order,
            // so preferred ABIs belong first.
            for (apkPath in getApkPaths(context)) {
                var zipFile: ZipFile? = null
                // Tries to open the APK up to five times.
                var numTries = 0
                // Opening is attempted until it succeeds or five attempts fail; if all five fail,
                // this APK is skipped.
                while (numTries++ < 5) {
                    try {
                        zipFile = ZipFile(File(apkPath), 1)
                        break
                    } catch (e: IOException) {
                    }
                }
                if (zipFile != null) {
                    var numPasses = 0
                    while (numPasses++ < 5) {
                        for (abi in abis) {
                            // For example, ABI arm64-v8a and libName libfoo.so give
                            // lib/arm64-v8a/libfoo.so, joined with the platform separator.
                            val path = "lib" + File.separatorChar + abi + File.separatorChar + libName
                            logger.log("Looking for %s in APK %s...", path, apkPath)
                            val entry = zipFile.getEntry(path)
                            if (entry != null) {
                                // On a match the ZipFile is left open and handed to the caller
                                // through the returned object, so closing it becomes the caller's
                                // job.
                                val libraryEntry = NativeLibraryEntry(4, false)
                                libraryEntry.zipFile = zipFile
                                libraryEntry.entry = entry
                                return libraryEntry
                            }
                        }
                    }
                    // Reached only when no ABI matched, so the archive is closed before moving on
                    // to the next APK.
                    try {
                        zipFile.close()
                    } catch (ignore: IOException) {
                    }
                }
            }
            // Null means no APK held the library under any of the given ABIs.
            return null
        }

        /**
         * Returns the names of ABIs, for each of which a natives library of the given name exists in the
         * application's APK(s).
         */
        @JvmStatic
        fun findNativeLibAbis(context: Context, libName: String): Array<String> {
            // Capture group 1 takes the path segment between lib and libName and cannot contain a
            // separator, so entry lib/x86_64/libfoo.so yields x86_64.
            val pattern = ("lib" + File.separatorChar
                    + "([^\\" + File.separatorChar + "]*)" + File.separatorChar + libName)
            // A set, so an ABI found in several APKs is reported once; the order of the returned
            // array is not defined.
            val libAbis = HashSet<String>()
            for (apkPath in getApkPaths(context)) {
                var zipFile: ZipFile
                try {
                    // An APK that fails to open is skipped instead of ending the whole search.
                    zipFile = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    continue
                }
                val e: Enumeration<out ZipEntry> = zipFile.entries()
                while (e.hasMoreElements()) {
                    val matcher = Pattern.compile(pattern).matcher(e.nextElement().name)
                    if (matcher.matches()) {
                        libAbis.add(matcher.group(1))
                    }
                }
                closeQuietly(zipFile)
            }
            // Empty array when no entry matched in any APK.
            return libAbis.toTypedArray()
        }

        @JvmStatic
        fun getApkPaths(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            // A null or empty split list means only the base APK is returned.
            if (splitSourceDirs == null || splitSourceDirs.size == 0) {
                // Only the base APK exists, so there are no split APKs.
                return arrayOf(applicationInfo.sourceDir)
            } else {
                // Likely a split APK build.
                val allDirs = arrayOfNulls<String>(splitSourceDirs.size + 1)
                // The base APK takes slot 0 and the splits follow in the order applicationInfo
                // lists them, so every slot is filled before the cast below.
                allDirs[0] = applicationInfo.sourceDir
                System.arraycopy(splitSourceDirs, 0, allDirs, 1, splitSourceDirs.size)
                @Suppress("UNCHECKED_CAST")
                return allDirs as Array<String>
            }
        }
    }

    @Throws(IOException::class)
    override fun createAdapter(configuration: CodecConfig): MediaCodecAdapter {
        // Declared outside the try so both catch blocks can release a codec that was created
        // before a later step failed.
        var codec: MediaCodec? = null
        try {
            codec = createCodec(configuration)
            Trace.beginSection("configureCodec")
            val surface = configuration.surface as Surface?
            val configFlags = if (surface == null && (configuration.codecInfo as CodecInfo).hardwareAccelerated && Build.VERSION.SDK_INT >= 35) {
                8
            } else {
                0
            }
            try {
                codec.configure(configuration.mediaFormat as MediaFormat?, surface, configuration.crypto as MediaCrypto?, configFlags)
            } finally {
                Trace.endSection()
            }
            Trace.beginSection("startCodec")
            try {
                codec.start()
            } finally {
                Trace.endSection()
            }
            // The returned adapter wraps the started codec together with the configuration's
            // callback.
            return DefaultCodecAdapter(codec, configuration.callback as CodecCallback?)
        } catch (configurationException: IOException) {
            // Releasing before rethrowing keeps a codec from a failed configure or start from
            // being left allocated.
            codec?.release()
            throw configurationException
        } catch (e: RuntimeException) {
            codec?.release()
            throw e
        }
    }

    override fun onStateChanged(event: Event, tolerate: Boolean) {
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun createInstance(algorithm: String, provider: Provider?): Any {
        // Type 6 yields a KeyAgreement and every other type a Mac; a null provider uses default
        // provider lookup, and an unsupported algorithm throws NoSuchAlgorithmException.
        return when (type) {
            6 -> if (provider == null) KeyAgreement.getInstance(algorithm) else KeyAgreement.getInstance(algorithm, provider)
            else -> if (provider == null) Mac.getInstance(algorithm) else Mac.getInstance(algorithm, provider)
        }
    }

    @Throws(IOException::class)
    fun newArray(list: List<*>): String {
        val baos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(baos)
        oos.writeObject(list)
        oos.flush()
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    override fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }

    override fun get(): Any? {
        when (type) {
            // Type 10 returns a wrapper around a newly created single-thread executor on every
            // call.
            10 -> return ExecutorWrapper(Executors.newSingleThreadExecutor())
            else -> {
                // Every other type builds a new JobScheduler whose clock is a type-14 instance of
                // this class.
                val clock = MediaServiceHub(14)
                val jobConfigurations = HashMap<JobPriority, JobConfig>()
                val flags: Set<JobFlag>? = Collections.emptySet()
                if (flags == null) {
                    throw NullPointerException("Null flags")
                }
                // DEFAULT gets 30000 and 86400000 with no flags; HIGHEST below uses 1000 in place
                // of 30000.
                jobConfigurations[JobPriority.DEFAULT] = JobConfig(30000L, 86400000L, flags)
                if (flags == null) {
                    throw NullPointerException("Null flags")
                }
                jobConfigurations[JobPriority.HIGHEST] = JobConfig(1000L, 86400000L, flags)
                if (flags == null) {
                    throw NullPointerException("Null flags")
                }
                val idleFlags: Set<JobFlag>? = Collections.unmodifiableSet(HashSet(Arrays.asList(JobFlag.DEVICE_IDLE)))
                if (idleFlags == null) {
                    throw NullPointerException("Null flags")
                }
                // VERY_LOW uses 86400000 for both values and carries only the DEVICE_IDLE flag.
                jobConfigurations[JobPriority.VERY_LOW] = JobConfig(86400000L, 86400000L, idleFlags)
                // Every JobPriority value must have an entry here, so adding a priority without
                // configuring it makes get throw IllegalStateException.
                if (jobConfigurations.keys.size < JobPriority.values().size) {
                    throw IllegalStateException("Not all priorities have been configured")
                }
                HashMap<Any, Any>()
                return JobScheduler(clock, jobConfigurations)
            }
        }
    }

    override fun provideSummary(preference: Preference): CharSequence? {
        // A preference that is not an EditTextPreference makes this cast throw ClassCastException.
        val editTextPreference = preference as EditTextPreference
        if (TextUtils.isEmpty(editTextPreference.text)) {
            return editTextPreference.context.getString(R.string.not_set)
        }
        return editTextPreference.text
    }

    override fun onRequest(request: RequestContext): Boolean {
        // Every request is declined by returning false.
        return false
    }
}
