/*
 * Exercises MediaServiceHub under Robolectric, each test checking one behaviour through its
 * visible result. The hub is built either on an in-process messenger or with an integer that
 * changes what it produces, as Hub(6) and Hub(1) in createInstance show; static helpers are called
 * directly on Hub. CountingCodec replaces MediaCodec's native release so codec cleanup can be
 * counted.
 */
package app.core

import T1.JobPriority.*
import android.media.*
import android.os.*
import c2.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.io.*
import java.util.concurrent.*
import java.util.zip.*
import javax.crypto.*

private typealias Hub = MediaServiceHub

@Implements(MediaCodec::class)
class CountingCodec : ShadowMediaCodec() {
  /**
   * Counts releases instead of calling native code; the count is static and shared by every codec.
   */
  @Implementation protected fun native_release() { released++ }
  companion object { var released = 0 }
}

@RunWith(RobolectricTestRunner::class)
class MediaServiceHubTest {
  private val ctx = RuntimeEnvironment.getApplication()

  @Test fun channel() {
    val m = W3.BinaryMessenger()
    Hub(m)
    var reply: String? = null
    f4.MessageChannel(m, "flutter/deferredcomponent", f4.StringCodec.INSTANCE, null).send("x") { reply = it }
    // The hub's handler answers "false" on that channel.
    assertEquals("false", reply)
  }

  @Test fun closeQuietly() {
    var closed = false
    Hub.closeQuietly { closed = true }
    Hub.closeQuietly(null)
    // An IOException from close is swallowed, while the IllegalStateException below propagates.
    Hub.closeQuietly { throw IOException() }
    assertTrue(closed)
    assertThrows(IllegalStateException::class.java) { Hub.closeQuietly { error("x") } }
  }

  private fun adapt(hw: Boolean, format: MediaFormat = MediaFormat()): Any? {
    // Registers a codec named "ctrue" or "cfalse" so creation by that name finds it.
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c$hw").build())
    val config = P2.CodecConfig(k0.CodecInfo("c$hw", hw), null, format, null, null)
    val codec = (Hub(0).createAdapter(config) as e4.DefaultCodecAdapter).codec
    // Reads MediaCodec's private mHasSurface field by reflection.
    return MediaCodec::class.java.getDeclaredField("mHasSurface").apply { isAccessible = true }.get(codec)
  }

  // Flag 8 (API 35) sets mHasSurface.
  @Test @Config(shadows = [CountingCodec::class]) fun createAdapter() {
    assertEquals(true, adapt(true))
    assertEquals(false, adapt(false))
    // A non-integer audio-session-id makes creation fail with IllegalArgumentException.
    assertThrows(IllegalArgumentException::class.java) { adapt(false, MediaFormat().apply { setString("audio-session-id", "x") }) }
    // Three creations, exactly one release.
    assertEquals(1, CountingCodec.released)
  }

  @Test fun bundleToBytes() {
    val bytes = Hub.bundleToBytes(7, media.CueList(listOf("a", null, "b")))
    // The bytes are a marshalled Parcel; the read position must go back to 0 before readBundle.
    val b = Parcel.obtain().apply { unmarshall(bytes, 0, bytes.size); setDataPosition(0) }.readBundle()!!
    assertEquals(7L, b.getLong("d"))
    // The duration sits under "d" as a long and the cues under "c", each text under "0", with a
    // null cue kept as null.
    assertEquals(listOf("a", null, "b"), b.getParcelableArrayList<Bundle>("c")!!.map { it?.getString("0") })
  }

  private fun apk(name: String, vararg abis: String) = File(ctx.cacheDir, name).apply {
    // One empty lib/<abi>/libfoo.so entry per ABI.
    ZipOutputStream(outputStream()).use { z -> abis.forEach { z.putNextEntry(ZipEntry("lib/$it/libfoo.so")) } }
  }.path

  @Test fun nativeLibs() {
    val base = apk("b.apk", "x86")
    val split = apk("s.apk", "arm64", "x86")
    ctx.applicationInfo.sourceDir = base
    assertArrayEquals(arrayOf(base), Hub.getApkPaths(ctx))
    ctx.applicationInfo.splitSourceDirs = arrayOf(split)
    assertArrayEquals(arrayOf(base, split), Hub.getApkPaths(ctx))
    val found = Hub.findNativeLibrary(ctx, arrayOf("arm64", "x86"), "libfoo.so") { _, _ -> }!!
    // Found in the base APK under x86 although arm64 is listed first: APKs are searched in order,
    // and the base has only x86.
    assertEquals(base, found.zipFile!!.name)
    assertEquals("lib/x86/libfoo.so", found.entry!!.name)
    assertEquals(1, found.zipFile!!.size())
    // ABIs are collected across every APK.
    assertEquals(setOf("x86", "arm64"), Hub.findNativeLibAbis(ctx, "libfoo.so").toSet())
  }

  @Test fun createInstance() {
    assertTrue(Hub(6).createInstance("DH", null) is KeyAgreement)
    val p = Mac.getInstance("HmacSHA1").provider
    assertSame(p, (Hub(1).createInstance("HmacSHA1", p) as Mac).provider)
    // An unknown algorithm throws NoSuchAlgorithmException.
    assertThrows(java.security.NoSuchAlgorithmException::class.java) { Hub(1).createInstance("No", null) }
  }

  @Test fun newArray() {
    val list = listOf("a", 2L)
    // The serialized list comes back as Base64 text, decoded here with default flags.
    val bytes = android.util.Base64.decode(Hub(0).newArray(list), 0)
    assertEquals(list, ObjectInputStream(bytes.inputStream()).readObject())
    assertTrue(Hub(14).currentTimeMillis() > 0)
  }

  @Test fun get() {
    val w = Hub(10).get() as B2.ExecutorWrapper
    val ran = CountDownLatch(1)
    w.execute(ran::countDown)
    assertTrue(ran.await(5, TimeUnit.SECONDS))
    // Shut down so the worker thread ends with the test.
    w.executor.shutdown()
    // One day in milliseconds.
    val d = 86400000L
    val configs = mapOf(DEFAULT to JobConfig(30000, d, setOf()), HIGHEST to JobConfig(1000, d, setOf()),
      VERY_LOW to JobConfig(d, d, setOf(JobFlag.DEVICE_IDLE)))
    assertEquals(configs, (Hub(0).get() as JobScheduler).configs)
  }

  @Test fun summary() {
    assertEquals("Not set", androidx.preference.EditTextPreference(ctx).apply { summaryProvider = Hub(0) }.summary)
    // With no text the summary is "Not set"; otherwise it is the text itself.
    assertEquals("a", androidx.preference.EditTextPreference(ctx).apply { text = "a"; summaryProvider = Hub(0) }.summary)
  }
}
