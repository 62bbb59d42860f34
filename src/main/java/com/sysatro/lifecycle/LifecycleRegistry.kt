package com.sysatro.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.SparseArray
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the last event of every activity (by identity hash code) and passes each change on to the
 * registered lifecycles bound to that activity.
 */
object LifecycleRegistry {

    /**
     * Keyed by System.identityHashCode, so the map holds no reference to the activity itself.
     */
    private val activityStatus = SparseArray<Lifecycle.ActivityEvent>()
    /**
     * Copy-on-write lets events be passed on while lifecycles register or unregister, at the cost
     * of a copy on each change.
     */
    private val lifecycles = CopyOnWriteArraySet<Lifecycle>()
    private var application: Application? = null

    fun init(application: Application) {
        // Passing the same application twice registers the callbacks only once. A different
        // application registers them again, and the earlier callbacks stay.
        if (this.application === application) return
        this.application = application
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) =
                onActivityEvent(activity, Lifecycle.ActivityEvent.Created)

            override fun onActivityStarted(activity: Activity) = onActivityEvent(activity, Lifecycle.ActivityEvent.Started)
            override fun onActivityResumed(activity: Activity) = onActivityEvent(activity, Lifecycle.ActivityEvent.Resumed)
            override fun onActivityPaused(activity: Activity) = onActivityEvent(activity, Lifecycle.ActivityEvent.Paused)
            override fun onActivityStopped(activity: Activity) = onActivityEvent(activity, Lifecycle.ActivityEvent.Stopped)
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) = onActivityEvent(activity, Lifecycle.ActivityEvent.Destroyed)
        })
    }

    private fun onActivityEvent(activity: Activity, event: Lifecycle.ActivityEvent) {
        val hashCode = System.identityHashCode(activity)
        // Only the map is locked. Lifecycles are told outside the lock.
        synchronized(activityStatus) {
            // A destroyed activity is forgotten: an unknown one counts as destroyed.
            if (event == Lifecycle.ActivityEvent.Destroyed) activityStatus.remove(hashCode)
            else activityStatus.put(hashCode, event)
        }
        lifecycles.forEach {
            if (it.getActivityHashCode() == hashCode) it.setActivityEvent(event)
        }
    }

    /**
     * Null both for an activity not yet created and for one already destroyed.
     */
    fun getActivityStatus(hashCode: Int): Lifecycle.ActivityEvent? = synchronized(activityStatus) {
        activityStatus[hashCode]
    }

    /**
     * Lifecycle has no way to bind a fragment, so no fragment is tracked.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getFragmentStatus(hashCode: Int): Lifecycle.FragmentEvent? = null

    /**
     * A lifecycle bound to nothing never changes and is not kept.
     */
    fun register(lifecycle: Lifecycle) {
        if (!lifecycle.canRegistered()) return
        // add ignores a lifecycle that is already in the set, but startObserver still runs on
        // every register call.
        lifecycles.add(lifecycle)
        lifecycle.startObserver()
    }

    fun unRegister(lifecycle: Lifecycle) {
        // release runs only for a lifecycle that was registered, so a second unRegister does
        // nothing.
        if (lifecycles.remove(lifecycle)) lifecycle.release()
    }
}
