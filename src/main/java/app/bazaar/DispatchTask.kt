/*
 * Works as a Runnable that branches on an integer kind and casts target and payload to the types
 * that branch expects, so a mismatched pair throws ClassCastException. The branches reply to a
 * method channel and forward events. They move queued items between pending and active sets and
 * detect the network type. They release wake and Wi-Fi locks on new threads and fill deferred
 * providers. They also apply batched player state updates, run callables into futures and report
 * media metrics. Kinds 9 and 11 create and start further instances, of kinds 10 and 12.
 */
package app.bazaar

import android.app.job.JobParameters
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.media.AudioRouting
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.os.StrictMode
import android.telephony.TelephonyManager
import audioout.AudioCallbacks
import audioout.RoutingUpdate
import audioplayer.PlayerEventSource
import audioplugin.AudioPlugin
import audiosystem.AudioServices
import channel.MethodResult
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import common.ValueHolder
import events.EventForwarder
import executors.CompletableTask
import executors.ThreadConfig
import futures.SettableFutureBase
import inject.ValueSource
import locks.LockReleaser
import mediautil.DisplayInfoCallback
import mediautil.LogUtil
import mediautil.LooperHandler
import mediautil.NetworkReceiver
import mediautil.NetworkTypeObserver
import mediautil.ReadySignal
import mediautil.StateDispatch
import mediautil.StateHolder
import metrics.AnalyticsEvent
import metrics.MetricsCollector
import player.AudioConfig
import player.EventCounters
import player.PlaybackFailure
import player.PlaybackUpdate
import player.PlayerCore
import player.PlayerState
import player.PlaylistTimeline
import player.SourceHolder
import player.StateFunction
import player.TargetMessage
import preconditions.Checks
import providers.DeferredProvider
import providers.ProviderSet
import queue.ItemQueue
import queue.ItemRequest
import queue.ItemSource
import queue.QueueItem
import results.ResultRelay
import routing.AudioRouter
import shared.ComponentHub
import source.PeriodId
import tasks.TaskHandle
import timeline.MediaTimeline
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

// Runs one of several posted tasks, chosen by [kind], on [target] with [payload].
@Suppress("UNCHECKED_CAST")
class DispatchTask(val kind: Int, val target: Any?, val payload: Any?) : Runnable {
    override fun run() {
        when (kind) {
            // Posted by the update result handler when the state is ENABLED; it replies with that
            // state and action none.
            0 -> (target as MethodResult).success(mapOf("state" to payload as String, "action" to "none"))
            1 -> (target as EventForwarder).sink.send(payload)
            2 -> {
                val item = target as QueueItem
                val request = payload as ItemRequest
                // beforeStart runs before the request is attached, and onReady fires only once
                // item.request is set.
                request.beforeStart.run()
                item.request = request
                item.onReady.run()
            }
            3 -> {
                val queue = target as ItemQueue
                val item = payload as QueueItem
                synchronized(queue) {
                    // This snapshot is taken before the item is added, so the loop below
                    // reprocesses only the items that were already active.
                    val active = HashSet(queue.active as HashSet<QueueItem>)
                    (queue.pending as HashSet<QueueItem>).remove(item)
                    (queue.active as HashSet<QueueItem>).add(item)
                    val request = item.request
                    val owner = request?.owner
                    // The key mapping is removed unless the request has an owner whose source
                    // reports persistent; a null request or a null owner counts as not persistent.
                    if (request == null || owner == null || !(owner.value as ItemSource).isPersistent()) {
                        if (item.request?.key() != null) (queue.byKey as HashMap<Any?, Any?>).remove(item.request?.key())
                    }
                    queue.process(item)
                    for (other in active) queue.process(other)
                }
            }
            4 -> (target as ResultRelay).receiver.deliver(payload as ArrayList<*>)
            5 -> {
                // The audio manager, which may be null, is stored in the shared services object
                // before the signal opens, so anything waiting on the signal sees it set.
                AudioServices.audioManager = (target as Context).getSystemService("audio") as AudioManager?
                (payload as ReadySignal).open()
            }
            6 -> {
                val holder = target as StateHolder
                // holder.state is replaced at once, but the dispatch is posted only if the
                // handler's looper thread is alive, so on a dead thread the change is never
                // dispatched.
                val newState = (payload as StateFunction).apply(holder.state)
                holder.state = newState
                val dispatch = StateDispatch(holder, newState, 1)
                val looperHandler = holder.handler as LooperHandler
                if (looperHandler.androidHandler.looper.thread.isAlive) looperHandler.post(dispatch)
            }
            7 -> {
                val observer = target as NetworkTypeObserver
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // A kind 0 receiver bound to this observer is registered on the given context for
                // connectivity change broadcasts.
                val receiver = NetworkReceiver(0, observer)
                (payload as Context).registerReceiver(receiver, filter)
            }
            8 -> {
                val observer = (target as NetworkReceiver).owner as NetworkTypeObserver
                val context = payload as Context
                val connectivity = context.getSystemService("connectivity") as ConnectivityManager?
                // Map the active network's type and subtype to a network type code.
                val networkType = run {
                    if (connectivity == null) return@run 0
                    val info = try {
                        connectivity.activeNetworkInfo
                    } catch (e: SecurityException) {
                        return@run 0
                    }
                    if (info == null || !info.isConnected) return@run 1
                    when (info.type) {
                        1 -> 2
                        6 -> 5
                        9 -> 7
                        0, 4, 5 -> when (info.subtype) {
                            1, 2 -> 3
                            3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                            13 -> 5
                            18 -> 2
                            // Subtype 20 maps to 9 only on API 29 or later, otherwise to 0.
                            20 -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
                            else -> 6
                        }
                        else -> 8
                    }
                }
                // For code 5 on API 31 or later, a telephony callback for the observer is
                // registered and then unregistered straight away. The observer is updated here
                // only if that throws a RuntimeException, and then with 5.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        val telephony = context.getSystemService("phone") as TelephonyManager
                        val callback = DisplayInfoCallback(observer)
                        telephony.registerTelephonyCallback(observer.executor, callback)
                        telephony.unregisterTelephonyCallback(callback)
                    } catch (e: RuntimeException) {
                        observer.updateType(5)
                    }
                } else {
                    observer.updateType(networkType)
                }
            }
            9 -> {
                val hub = (target as LockReleaser).manager as ComponentHub
                val flag = payload as AtomicBoolean
                // The release runs on its own named thread only if the flag is still set; kind 10
                // checks the flag again.
                if (flag.get()) Thread(DispatchTask(10, hub, flag), "ExoPlayer:WakeLockManager").start()
            }
            10 -> {
                val hub = target as ComponentHub
                val flag = payload as AtomicBoolean
                // The flag is checked again under the hub's monitor, so clearing it after kind 9's
                // check still skips the release; a null lock is skipped as well.
                synchronized(hub) { if (flag.get()) (hub.lock as PowerManager.WakeLock?)?.release() }
            }
            11 -> {
                val hub = (target as LockReleaser).manager as ComponentHub
                val flag = payload as AtomicBoolean
                // Follows the same two-step pattern as kinds 9 and 10, for a Wi-Fi lock released
                // through kind 12.
                if (flag.get()) Thread(DispatchTask(12, hub, flag), "ExoPlayer:WifiLockManager").start()
            }
            12 -> {
                val hub = target as ComponentHub
                val flag = payload as AtomicBoolean
                synchronized(hub) { if (flag.get()) (hub.lock as WifiManager.WifiLock?)?.release() }
            }
            // Kinds 13 and 14 emit the same audio.onLog event with the payload string, one on the
            // plugin's global events and the other on a player's events.
            13 -> (target as AudioPlugin).globalEvents.emit("audio.onLog", mapOf("value" to payload as String))
            14 -> (target as PlayerEventSource).events.emit("audio.onLog", mapOf("value" to payload as String))
            15 -> {
                val provider = target as DeferredProvider
                val source = payload as ValueSource
                // Checked before taking the lock: once the delegate is no longer EMPTY, a second
                // call throws IllegalStateException.
                if (provider.delegate !== DeferredProvider.EMPTY) error("provide() can be called only once.")
                val handler = synchronized(provider) {
                    val waiting = provider.handler
                    provider.handler = null
                    provider.delegate = source
                    waiting
                }
                // The handler that waited for the provider is told of it outside the lock.
                handler?.invoke(source)
            }
            16 -> {
                val set = target as ProviderSet
                val source = payload as ValueSource
                synchronized(set) {
                    val values = set.values
                    // While values is null, sources wait in pending; once values exists, each
                    // source's value is fetched and added at once.
                    if (values == null) set.pending.add(source) else values.add(source.get())
                }
            }
            17 -> {
                val core = target as PlayerCore
                val update = payload as PlaybackUpdate
                // Each update subtracts its ack count, and the state is applied only when the
                // count reaches exactly zero. For example, with 3 pending, an update carrying 2
                // leaves 1 and only records any discontinuity. The next update carrying 1 applies
                // its state with the reason recorded earlier.
                core.pendingAcks -= update.ackCount
                val remaining = core.pendingAcks
                if (update.hasDiscontinuity) {
                    core.pendingReason = update.discontinuityReason
                    core.hasPendingDiscontinuity = true
                }
                if (remaining == 0) {
                    val newTimeline = (update.state as PlayerState).timeline
                    val wasEmpty = core.state.timeline.isEmpty()
                    var windowIndex = -1
                    // Going from a non-empty timeline to an empty one resets the mask index to -1
                    // and the mask position to 0.
                    if (!wasEmpty && newTimeline.isEmpty()) {
                        core.maskIndex = -1
                        core.maskPositionMs = 0L
                    }
                    if (!newTimeline.isEmpty()) {
                        val timelines = (newTimeline as PlaylistTimeline).childTimelines.asList()
                        // The child timeline count must equal the holder count, and each holder
                        // takes the timeline at its own index.
                        Checks.ensure(timelines.size == core.sourceHolders.size)
                        for (index in timelines.indices) {
                            (core.sourceHolders[index] as SourceHolder).timeline = timelines[index] as MediaTimeline
                        }
                    }
                    var positionUs = -9223372036854775807L
                    var discontinuity = true
                    if (core.hasPendingDiscontinuity) {
                        val newState = update.state as PlayerState
                        val bothEmpty = newState.timeline.isEmpty() && core.state.timeline.isEmpty()
                        val samePeriod = newState.periodId == core.state.periodId
                        val samePosition = newState.startPositionUs == core.state.currentPositionUs
                        // The discontinuity is dropped when both timelines are empty, or when the
                        // period and the position both match the current state.
                        if (bothEmpty || samePeriod && samePosition) discontinuity = false
                        if (discontinuity) {
                            windowIndex = core.currentIndex()
                            // For a non-nested period in a non-empty timeline, the period offset
                            // is added, so a start of 1,000 µs with an offset of 500 µs gives
                            // 1,500 µs.
                            positionUs = if (!newTimeline.isEmpty() && !newState.periodId.isNested()) {
                                val periodId: PeriodId = newState.periodId
                                val period = core.period
                                newTimeline.fillPeriod(periodId.uid, period)
                                newState.startPositionUs + period.offsetUs
                            } else {
                                newState.startPositionUs
                            }
                        }
                    } else {
                        // Without a pending discontinuity, the initial position value and a window
                        // index of -1 are passed with discontinuity false.
                        windowIndex = -1
                        positionUs = -9223372036854775807L
                        discontinuity = false
                    }
                    // The flag is cleared before the state is applied, so the next batch starts
                    // without a pending discontinuity.
                    core.hasPendingDiscontinuity = false
                    core.applyState(update.state as PlayerState, 1, discontinuity, core.pendingReason, positionUs, windowIndex, false)
                }
            }
            18 -> deliverMessage()
            19 -> {
                val config = target as ThreadConfig
                val task = payload as Runnable
                // Priority and thread policy are set on the running thread before the task; a null
                // policy leaves the current one in place.
                android.os.Process.setThreadPriority(config.priority)
                config.threadPolicy?.let(StrictMode::setThreadPolicy)
                task.run()
            }
            20 -> {
                val callable = target as Callable<*>
                val handle = payload as TaskHandle
                try {
                    val value = callable.call()
                    val future = handle.future as CompletableTask
                    // A null result is stored as NULL_VALUE so that it differs from an unset
                    // future. The compare-and-set from null lets only the first completion win and
                    // call complete, and an exception from call goes to handle.fail.
                    val stored = value ?: SettableFutureBase.NULL_VALUE
                    if (SettableFutureBase.casHelper.compareAndSetValue(future, null, stored)) SettableFutureBase.complete(future)
                } catch (e: Exception) {
                    handle.fail(e)
                }
            }
            21 -> (target as MetricsCollector).session.reportTrackChangeEvent(payload as TrackChangeEvent)
            22 -> (target as MetricsCollector).session.reportNetworkEvent(payload as NetworkEvent)
            23 -> (target as MetricsCollector).session.reportPlaybackErrorEvent(payload as PlaybackErrorEvent)
            24 -> (target as MetricsCollector).session.reportPlaybackMetrics(payload as PlaybackMetrics)
            25 -> (target as MetricsCollector).session.reportPlaybackStateEvent(payload as PlaybackStateEvent)
            // Passing false tells the scheduler that the finished job needs no reschedule.
            26 -> (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            27 -> reportCountersEvent()
            28 -> ComponentHub.deliver((target as AudioCallbacks).config.owner.listeners, payload as AudioConfig)
            else -> {
                val router = target as AudioRouter
                val device = (payload as AudioRouting).routedDevice
                // Only a non-null routed device is posted, as a kind 0 routing update, to the
                // router's handler.
                if (device != null) router.handler.post(RoutingUpdate(0, router, device))
            }
        }
    }

    private fun deliverMessage() {
        val message = payload as TargetMessage
        try {
            // Takes and releases the message's monitor before delivery. markProcessed runs in
            // finally even if handle throws, and a PlaybackFailure is logged and rethrown wrapped
            // in RuntimeException.
            synchronized(message) {}
            try {
                message.target.handle(message.type, message.content)
            } finally {
                message.markProcessed(true)
            }
        } catch (e: PlaybackFailure) {
            LogUtil.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
            throw RuntimeException(e)
        }
    }

    private fun reportCountersEvent() {
        val callbacks = target as AudioCallbacks
        val counters = payload as EventCounters
        // Takes and releases the counters' monitor, then sends event 1013 stamped with the event
        // time of the analytics period queue's current period.
        synchronized(counters) {}
        val analytics = callbacks.config.owner.analytics
        analytics.sendEvent(analytics.eventTimeFor(analytics.periodQueue.currentId as PeriodId), 1013, AnalyticsEvent(18))
    }
}
