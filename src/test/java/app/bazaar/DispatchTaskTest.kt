/*
 * Checks DispatchTask kind by kind: each run(k, target, payload) builds one task and runs it on
 * the test thread, then the test compares what landed in got, or the target's state, with expected
 * values. Robolectric holds work posted to the main looper until idle() runs it, so checks on
 * posted work come after idle(). px turns a lambda into any interface: every call on the proxy
 * returns the lambda's result for that call's arguments.
 */
package app.bazaar

import android.app.job.JobParameters
import android.media.*
import android.media.metrics.*
import android.net.*
import android.net.NetworkInfo.DetailedState.CONNECTED
import android.os.*
import android.os.Looper.getMainLooper
import audioout.*
import audioplayer.*
import audioplugin.*
import audiosystem.*
import channel.*
import com.google.android.datatransport.runtime.scheduling.jobscheduling.*
import common.*
import events.*
import executors.*
import inject.*
import locks.*
import mediautil.*
import metrics.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.setStaticField
import player.*
import providers.*
import queue.*
import results.*
import routing.*
import shared.*
import source.*
import tasks.*
import timeline.*
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class DispatchTaskTest {
    val c = RuntimeEnvironment.getApplication()
    /**
     * Outputs in arrival order; JUnit makes a new instance per test, so each test starts with an
     * empty list.
     */
    val got = ArrayList<Any?>()
    fun run(k: Int, t: Any?, p: Any?) = DispatchTask(k, t, p).run()
    fun idle() = shadowOf(getMainLooper()).idle()
    /**
     * The argument array is null for methods without parameters, hence it!! in lambdas that read
     * the first argument.
     */
    inline fun <reified T> px(crossinline f: (Array<Any?>?) -> Any?) =
        java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, a -> f(a) } as T

    @Test fun repliesEventsMetricsJob() {
        // With state "ON" kind 0 replies a map whose action is "none".
        run(0, px<MethodResult> { got.add(it!![0]) }, "ON")
        run(1, EventForwarder { got += it }, 1)
        run(4, ResultRelay { got.add(it) }, arrayListOf(2))
        // Kinds 13 and 14 wrap the text as an audio.onLog event map, the shape log() builds below.
        run(13, AudioPlugin(EventStream { got += it }), "a")
        run(14, PlayerEventSource(EventStream { got += it }), "b")
        val m = listOf(TrackChangeEvent.Builder(0).build(), NetworkEvent.Builder().build(),
            PlaybackErrorEvent.Builder().setException(Exception()).build(), PlaybackMetrics.Builder().build(),
            PlaybackStateEvent.Builder().build())
        // Kinds 21 to 25 take the five metrics events in list order, i = 0 giving 21, and each
        // collector passes its event on unchanged.
        m.forEachIndexed { i, e -> run(21 + i, MetricsCollector(px { got.add(it!![0]) }), e) }
        fun log(v: String) = mapOf("event" to "audio.onLog", "value" to v)
        // Every task above delivers before run returns, so the expected list follows call order
        // without idle().
        assertEquals(listOf(mapOf("state" to "ON", "action" to "none"), 1, listOf(2), log("a"), log("b")) + m, got)
        val s = Robolectric.setupService(JobInfoSchedulerService::class.java)
        // Job id 1; after idle() the service must report the job finished without asking to
        // reschedule.
        s.onStartJob(JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null))
        idle()
        assertTrue(shadowOf(s).isJobFinished && !shadowOf(s).isRescheduleNeeded)
    }

    @Test fun queueKeyKeptOnlyIfPersistentAudioSignal() {
        val q = ItemQueue { got += it }
        val old = QueueItem {}
        q.active += old
        // Kind 2 runs the request's callback ("s") and then the item itself; kind 3 settles the
        // item in the queue.
        val items = listOf(true, false).map { p ->
            QueueItem { got += p }.also {
                run(2, it, ItemRequest({ got += "s" }, ValueHolder(ItemSource(p)), p))
                q.pending += it
                q.byKey[p] = it
                run(3, q, it)
            }
        }
        assertEquals(listOf("s", true, items[0], old, "s", false, items[1]), got.take(7))
        // Nine entries in all; pending ends empty, every item sits in active beside old, and only
        // the true item keeps its byKey entry.
        assertEquals(listOf(9, 0, setOf(true), setOf(old) + items), listOf(got.size, q.pending.size, q.byKey.keys, q.active))
        val s = ReadySignal()
        run(5, c, s)
        // Kind 5 opens the signal and stores the context's audio service in
        // AudioServices.audioManager.
        assertTrue(s.block(1) && AudioServices.audioManager === c.getSystemService("audio"))
    }

    @Test fun stateOnLiveLooperOnlyAndNetworkTypes() {
        val t = HandlerThread("t").apply { start() }
        val dead = t.looper
        // Quitting and joining leaves a looper whose handler can no longer run posted work.
        t.quit()
        t.join()
        // Each pass adds the state read right after kind 6; the listener fires only through the
        // live main looper after idle(), giving [2, 3, 2]: main state, dead-looper state, main
        // listener.
        for ((l, v) in listOf(getMainLooper() to 2, dead to 3)) {
            val h = StateHolder(LooperHandler(Handler(l)), 1).apply { listeners += { got += it } }
            run(6, h, player.StateFunction { v })
            got += h.state
        }
        idle()
        assertEquals(listOf(2, 3, 2), got)
        // The executor runs each task at once, on the calling thread.
        val o = NetworkTypeObserver { it.run() }
        run(7, o, c)
        // Sets the active network, fakes SDK_INT, broadcasts a connectivity change, lets the main
        // looper deliver it and reads the observer's type.
        fun type(t: Int, sub: Int, sdk: Int = 35): Int {
            shadowOf(c.getSystemService("connectivity") as ConnectivityManager)
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(CONNECTED, t, sub, true, true))
            setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            c.sendBroadcast(android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"))
            idle()
            // Restored so the next call starts from SDK 35.
            setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
            return o.networkType
        }
        shadowOf(c.getSystemService("phone") as android.telephony.TelephonyManager)
            .setTelephonyDisplayInfo(android.telephony.TelephonyDisplayInfo(13, 3))
        // Worked values: type 1 reads 2; subtype 20 reads 9 at SDK 35 but 0 at SDK 28; subtype 13
        // with the display info set reads 10 at SDK 35 but 5 at SDK 30.
        assertEquals(listOf(2, 9, 0, 10, 5), listOf(type(1, 0), type(0, 20), type(0, 20, 28), type(0, 13), type(0, 13, 30)))
    }

    @Test fun locksReleasedWhileFlagSetThreadConfig() {
        val pm = c.getSystemService("power") as PowerManager
        val w = pm.newWakeLock(1, "w").apply { acquire() }
        val kept = pm.newWakeLock(1, "k").apply { acquire() }
        val f = (c.getSystemService("wifi") as android.net.wifi.WifiManager).createWifiLock("f").apply { acquire() }
        // Kinds 9 and 11 release the wake lock and the Wi-Fi lock while the flag is true; with
        // false the lock stays held.
        run(9, LockReleaser(ComponentHub(w)), AtomicBoolean(true))
        run(11, LockReleaser(ComponentHub(f)), AtomicBoolean(true))
        run(9, LockReleaser(ComponentHub(kept)), AtomicBoolean(false))
        // Release may happen off the test thread, so the check polls up to 300 times, 10 ms apart.
        repeat(300) { if (w.isHeld || f.isHeld) Thread.sleep(10) }
        assertTrue(!w.isHeld && !f.isHeld && kept.isHeld)
        val p = StrictMode.ThreadPolicy.Builder().detectDiskReads().build()
        // Kind 19 runs the runnable with thread priority 10 and the given StrictMode policy in
        // force.
        run(19, ThreadConfig(10, p), Runnable { got += Process.getThreadPriority(0) })
        assertEquals(listOf(10, "$p"), got + "${StrictMode.getThreadPolicy()}")
        // Resets the policy so it does not carry over to later tests on this thread.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX)
    }

    @Test fun providersFutures() {
        val p = DeferredProvider()
        var told: Any? = null
        p.handler = { told = it.get() }
        run(15, p, ValueSource { 7 })
        // Kind 15 sets the provider once; a second value throws IllegalStateException and the
        // first, 7, stays.
        assertThrows(IllegalStateException::class.java) { run(15, p, ValueSource { 8 }) }
        val set = ProviderSet()
        run(16, set, ValueSource { 1 })
        // Before values exists kind 16 parks the provider in pending; afterwards it adds the value
        // to values.
        set.values = HashSet()
        run(16, set, ValueSource { 2 })
        assertEquals(listOf(7, 7, 1, setOf(2)), listOf(p.get(), told, set.pending.size, set.values))
        fun fut(k: Callable<Any?>, f: CompletableTask = CompletableTask()) = f.also { run(20, k, TaskHandle(it)) }
        val one = fut({ 1 })
        // Completing an already completed task keeps its first result, 1.
        fut({ 2 }, one)
        val e = IllegalStateException()
        assertEquals(listOf(1, null), listOf(one.get(), fut({ null }).apply { assertTrue(isDone()) }.get()))
        // A thrown exception comes back from get() wrapped in ExecutionException, with the same
        // object as its cause.
        assertSame(e, assertThrows(ExecutionException::class.java) { fut({ throw e }).get() }.cause)
    }

    @Test fun updateAppliedAtZeroAcksWithOffset() {
        val child = MediaTimeline(mapOf("p" to 500L))
        val empty = MediaTimeline(mapOf())
        val h = SourceHolder()
        val core = PlayerCore(PlayerState(empty, PeriodId("q"), 0, 0), listOf(h))
        core.pendingAcks = 3
        core.listeners += { got += it }
        val s = PlayerState(PlaylistTimeline(arrayOf(child)), PeriodId("p"), 1000, 0)
        // With three acks pending, an update counting 2 leaves one and reports nothing.
        run(17, core, PlaybackUpdate(s, 2, true, 4))
        assertTrue(got.isEmpty())
        run(17, core, PlaybackUpdate(s, 1, false, 0))
        val u = got[0] as StateChange
        // The second update brings the count to zero and applies the state; the change keeps the
        // first update's discontinuity true and reason 4, and positionUs 1500 is the state's 1000
        // plus the 500 the child timeline gives period p.
        assertEquals(listOf(true, 4, 1500L, s, child), listOf(u.discontinuity, u.discontinuityReason, u.positionUs, core.state, h.timeline))
        core.pendingAcks = 1
        core.maskIndex = 0
        // Applied at zero, the update also resets maskIndex to -1 and, with no discontinuity held,
        // reports none.
        run(17, core, PlaybackUpdate(PlayerState(empty, PeriodId("p"), 0, 0), 1, false, 0))
        assertTrue(core.maskIndex == -1 && !(got[1] as StateChange).discontinuity)
    }

    @Test fun messageProcessedFailureWrapped() {
        val f = PlaybackFailure("f")
        val bad = TargetMessage({ _, _ -> throw f }, 1, null)
        // Kind 18 rethrows a handler's failure wrapped in RuntimeException, yet still marks the
        // message processed.
        assertSame(f, assertThrows(RuntimeException::class.java) { run(18, null, bad) }.cause)
        val ok = TargetMessage({ _, v -> got += v }, 1, "x")
        run(18, null, ok)
        assertTrue(got == listOf("x") && ok.processed && bad.processed)
    }

    @Test fun countersConfigNonNullRoutedDevice() {
        val a = Analytics()
        a.periodQueue.currentId = PeriodId("p")
        a.listeners += { t, id, _ -> got += t.periodId; got += id }
        val o = AudioCallbacks(AudioOutput(AudioOwner(a)))
        o.config.owner.listeners += { got += it }
        val cfg = AudioConfig()
        run(27, o, EventCounters())
        run(28, o, cfg)
        // Kind 27 reports the current period id with 1013; kind 28 hands the config to the owner's
        // listeners.
        assertEquals(listOf(PeriodId("p"), 1013, cfg), got)
        val r = AudioRouter(Handler(getMainLooper()))
        val d = AudioDeviceInfoBuilder.newBuilder().setType(2).build()
        // A null routed device posts nothing, so the looper stays idle; a real device is posted
        // and appears as routedDevice after idle().
        run(99, r, px<AudioRouting> { null })
        assertTrue(shadowOf(getMainLooper()).isIdle)
        run(99, r, px<AudioRouting> { d })
        idle()
        assertSame(d, r.routedDevice)
    }
}
