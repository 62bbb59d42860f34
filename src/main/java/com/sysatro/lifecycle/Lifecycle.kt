/*
 * Combines lifecycle events from an activity, a fragment and a view into one bit-coded Int, and
 * derives a Start, Pause or Destroy state from it. Callers first bind sources with the with()
 * overloads, then LifecycleRegistry is expected to call startObserver, which hooks the view's
 * attach listener and forces a refresh. Each event setter replaces only its own source's bits in
 * curEventCode and then recomputes the state. The start, pause and destroy flag sets decide which
 * event bits count toward each state. Callbacks fire only while observing, and reaching Destroy
 * while observing unregisters the instance from LifecycleRegistry.
 */
package com.sysatro.lifecycle

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.view.View
import java.lang.ref.WeakReference

/**
 * activity，fragment related lifecycle
 * */
class Lifecycle {

    /**
     * The codes rank severity (Start 1, Pause 2, Destroy 4), and refreshState compares them to
     * pick the most severe source.
     */
    sealed class State(val code: Int) {
        object Start : State(1)
        object Pause : State(2)
        object Destroy : State(4)
    }

    /**
     * The result of or() is a plain Event holding the union of bits, so it can be passed to start,
     * pause and destroy but not to the typed event setters.
     */
    open class Event(val code: Int) {

        fun or(other: Event): Event {
            return Event(other.code or this.code)
        }
    }

    /**
     * Activity events use bits 0 to 5, which is exactly getActivityMask.
     */
    sealed class ActivityEvent(code: Int) : Event(code) {
        object Created : ActivityEvent(1)
        object Started : ActivityEvent(1 shl 1)
        object Resumed : ActivityEvent(1 shl 2)
        object Paused : ActivityEvent(1 shl 3)
        object Stopped : ActivityEvent(1 shl 4)
        object Destroyed : ActivityEvent(1 shl 5)
    }

    /**
     * View events use bits 8 and 9, which is getViewMask.
     */
    sealed class ViewEvent(code: Int) : Event(code) {
        object Attached : ViewEvent(1 shl 8)
        object Detached : ViewEvent(1 shl 9)
    }

    /**
     * Fragment events use bits 12 to 22, which is getFragmentMask.
     */
    sealed class FragmentEvent(code: Int) : Event(code) {
        object Attached : FragmentEvent(1 shl 12)
        object Created : FragmentEvent(1 shl 13)
        object ActivityCreated : FragmentEvent(1 shl 14)
        object ViewCreated : FragmentEvent(1 shl 15)
        object Started : FragmentEvent(1 shl 16)
        object Resumed : FragmentEvent(1 shl 17)
        object Paused : FragmentEvent(1 shl 18)
        object Stopped : FragmentEvent(1 shl 19)
        object ViewDestroyed : FragmentEvent(1 shl 20)
        object Destroyed : FragmentEvent(1 shl 21)
        object Detached : FragmentEvent(1 shl 22)
    }

    var curState: State = State.Start
        private set

    private var weakView: WeakReference<View>? = null
    private var viewAttachListener: View.OnAttachStateChangeListener? = null
    private var fragmentHashCode: Int = 0
    private var activityHashCode: Int = 0

    /**
     * Holds at most one bit per source group, because each setter clears its group before setting
     * the new event bit.
     */
    private var curEventCode: Int = 0

    /**all mask = 0b11111111111001100111111*/

    private var userStartFlag = 0
    /**
     * The setters keep the three flag sets disjoint: a bit placed in one set is cleared from the
     * other two.
     */
    private var userPauseFlag = 0
    private var userDestroyFlag = 0

    /**
     * Set by startObserver and cleared by release. While it is false, state still updates, but no
     * callback runs and no unregistering happens.
     */
    private var observerStarted = false

    var stateChanged: ((event: Event, preState: State, curState: State) -> Unit)? = null
    var eventChanged: ((event: Event) -> Unit)? = null

    /**
     * With these defaults, events that belong to no set, such as ActivityEvent.Paused, match no
     * flag. checkCurState then keeps the previous state.
     */
    init {
        start(
            ActivityEvent.Resumed
                    .or(ViewEvent.Attached)
                    .or(FragmentEvent.Resumed)
        )

        pause(
            ActivityEvent.Stopped
                    .or(ViewEvent.Detached)
                    .or(FragmentEvent.Stopped)
        )

        destroy(
            ActivityEvent.Destroyed
                    .or(FragmentEvent.Destroyed)
                    .or(FragmentEvent.Detached)
        )

        // Seeds every source as resumed or attached. Unbound groups are ignored by isStart,
        // isPause and isDestroy anyway.
        curEventCode = ActivityEvent.Resumed
            .or(ViewEvent.Attached)
            .or(FragmentEvent.Resumed).code
        curState = State.Start
    }

    /**
     * Binds only once. The activity is found by unwrapping ContextWrappers, and a status the
     * registry lacks is treated as Destroyed. If no Activity is found, nothing changes.
     */
    fun with(context: Context): Lifecycle {
        if (activityHashCode == 0) {
            findActivity(context)?.let {
                activityHashCode = System.identityHashCode(it)
                val activityEvent = LifecycleRegistry.getActivityStatus(activityHashCode)
                if (activityEvent != null) {
                    setActivityEvent(activityEvent)
                } else {
                    setActivityEvent(ActivityEvent.Destroyed)
                }
            }
        }
        return this
    }

    fun getActivityHashCode(): Int {
        return activityHashCode
    }

    fun getFragmentHashCode(): Int {
        return fragmentHashCode
    }

    /**
     * Only the first non-null view is kept. Later calls are ignored even after the weak referent
     * has been collected, because weakView itself stays non-null.
     */
    fun with(view: View?): Lifecycle {
        if (null != view) {
            val needSetView = if (weakView != null) null else view
            needSetView?.let {
                weakView = WeakReference(it)
                if (isAttachedToWindow(it)) {
                    setViewEvent(ViewEvent.Attached)
                } else {
                    setViewEvent(ViewEvent.Detached)
                }
            }
        }
        return this
    }

    internal fun canRegistered(): Boolean {
        // True when at least one source is bound. A collected view counts as unbound here.
        return !(activityHashCode == 0 && weakView?.get() == null && fragmentHashCode == 0)
    }

    companion object {
        private fun findActivity(context: Context): Activity? = when (context) {
            is Activity -> context
            is ContextWrapper -> findActivity(context.baseContext)
            else -> null
        }
    }

    /**
     * The listener is added only if the view is still alive. The forced refresh then reports the
     * current state and event even if they are unchanged.
     */
    internal fun startObserver() {
        observerStarted = true
        weakView?.get()?.let { view ->
            viewAttachListener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    setViewEvent(ViewEvent.Attached)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    setViewEvent(ViewEvent.Detached)
                }

            }
            view.addOnAttachStateChangeListener(viewAttachListener)
        }
        refreshState(true)
    }

    private fun isAttachedToWindow(view: View): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.isAttachedToWindow
        } else {
            // Before KitKat, a non-null window token serves as the attach test.
            view.windowToken != null
        }
    }

    /**
     * Replaces the whole start set rather than adding to it. For example, setStart(4) (Activity
     * Resumed) leaves userStartFlag = 4 and clears bit 2 from the pause and destroy sets.
     */
    private fun setStart(code: Int) {
        val mask = getAllMask()
        val c = (code and mask)
        userStartFlag = c
        userPauseFlag = userPauseFlag and c.inv() and mask
        userDestroyFlag = userDestroyFlag and c.inv() and mask
    }

    fun start(event: Event): Lifecycle {
        setStart(event.code)
        return this
    }

    private fun setPause(code: Int) {
        val mask = getAllMask()
        val c = (code and mask)
        userPauseFlag = c
        userStartFlag = userStartFlag and c.inv() and mask
        userDestroyFlag = userDestroyFlag and c.inv() and mask
    }

    fun pause(event: Event): Lifecycle {
        setPause(event.code)
        return this
    }

    private fun setDestroy(code: Int) {
        val mask = getAllMask()
        val c = (code and mask)
        userDestroyFlag = c
        userStartFlag = userStartFlag and c.inv() and mask
        userPauseFlag = userPauseFlag and c.inv() and mask
    }

    fun destroy(event: Event): Lifecycle {
        setDestroy(event.code)
        return this
    }

    /**
     * Adds to the destroy set instead of replacing it. Adding ActivityEvent.Stopped (16) moves
     * that bit out of the default pause set.
     */
    fun addDestroy(event: Event): Lifecycle {
        setDestroy(userDestroyFlag or event.code)
        return this
    }

    internal fun setActivityEvent(event: ActivityEvent, forceNotify: Boolean = false) {
        // Example: with curEventCode = 4 | 256 (Resumed, Attached), setting Paused (8) gives (260
        // and 63.inv()) or 8 = 264, so the view bit is kept.
        val code = (curEventCode and getActivityMask().inv()) or (event.code and getActivityMask())
        updateEventCode(code, event, forceNotify)
    }

    private fun setViewEvent(event: ViewEvent, forceNotify: Boolean = false) {
        val code = (curEventCode and getViewMask().inv()) or (event.code and getViewMask())
        updateEventCode(code, event, forceNotify)
    }

    internal fun setFragmentEvent(event: FragmentEvent, forceNotify: Boolean = false) {
        val code = (curEventCode and getFragmentMask().inv()) or (event.code and getFragmentMask())
        updateEventCode(code, event, forceNotify)
    }


    /**
     * Does nothing when the code is unchanged, unless forceNotify is set.
     */
    private fun updateEventCode(code: Int, event: Event, forceNotify: Boolean) {
        if (code != curEventCode || forceNotify) {
            curEventCode = code
            if (observerStarted) {
                eventChanged?.invoke(event)
            }
            updateState(event)
        }
    }

    /**
     * All bound sources must be in a start event, and unbound sources pass trivially. With nothing
     * bound, the result is true.
     */
    private fun isStart(): Boolean {
        return (activityHashCode == 0 || checkStartFlag(getActivityMask()))
                .and(fragmentHashCode == 0 || checkStartFlag(getFragmentMask()))
                .and(weakView == null || checkStartFlag(getViewMask()))
    }

    /**
     * Any one bound source in a pause event is enough.
     */
    private fun isPause(): Boolean {
        return (activityHashCode != 0 && checkPauseFlag(getActivityMask()))
            .or(fragmentHashCode != 0 && checkPauseFlag(getFragmentMask()))
            .or(weakView != null && checkPauseFlag(getViewMask()))
    }

    /**
     * Any one bound source in a destroy event is enough. This check has priority over isPause and
     * isStart in checkCurState.
     */
    private fun isDestroy(): Boolean {
        return (activityHashCode != 0 && checkDestroyFlag(getActivityMask()))
            .or(fragmentHashCode != 0 && checkDestroyFlag(getFragmentMask()))
            .or(weakView != null && checkDestroyFlag(getViewMask()))
    }

    private fun getActivityMask(): Int {
        return 0b111111
    }

    private fun getViewMask(): Int {
        return 0b11 shl 8
    }

    private fun getFragmentMask(): Int {
        return 0b11111111111 shl 12
    }

    private fun getAllMask(): Int {
        return getActivityMask().or(getViewMask()).or(getFragmentMask())
    }

    /**
     * True when the group's current event bit is also in the chosen user flag set.
     */
    private fun checkStartFlag(mask: Int): Boolean {
        return ((curEventCode and mask) and userStartFlag) != 0
    }

    private fun checkPauseFlag(mask: Int): Boolean {
        return ((curEventCode and mask) and userPauseFlag) != 0
    }

    private fun checkDestroyFlag(mask: Int): Boolean {
        return ((curEventCode and mask) and userDestroyFlag) != 0
    }

    fun refreshState() {
        refreshState(false)
    }

    /**
     * Pushes the view's attach status and the registry statuses into curEventCode in the order
     * view, fragment, activity, checking the combined state after each step. The reported event
     * comes from the last step whose state code is at least the best so far, so later sources win
     * ties. A missing fragment status counts as Detached, and a missing activity status as
     * Destroyed.
     */
    private fun refreshState(forceNotify: Boolean) {
        var tempState: State = State.Start
        // This is the event reported when no source is bound or the view is gone.
        var eventCode: Event = ViewEvent.Detached
        weakView?.get()?.let {
            val viewStatus = if (isAttachedToWindow(it)) {
                setViewEvent(ViewEvent.Attached, forceNotify)
                ViewEvent.Attached
            } else {
                setViewEvent(ViewEvent.Detached, forceNotify)
                ViewEvent.Detached
            }
            val state = checkCurState()
            if (state.code >= tempState.code) {
                tempState = state
                eventCode = viewStatus
            }
        }
        if (fragmentHashCode != 0) {
            val fragmentStatus = LifecycleRegistry.getFragmentStatus(fragmentHashCode)
            if (fragmentStatus != null) {
                setFragmentEvent(fragmentStatus, forceNotify)
            } else {
                setFragmentEvent(FragmentEvent.Detached, forceNotify)
            }
            val state = checkCurState()
            if (state.code >= tempState.code) {
                tempState = state
                eventCode = fragmentStatus ?: FragmentEvent.Detached
            }
        }

        if (activityHashCode != 0) {
            val activityStatus = LifecycleRegistry.getActivityStatus(activityHashCode)
            if (activityStatus != null) {
                setActivityEvent(activityStatus, forceNotify)
            } else {
                setActivityEvent(ActivityEvent.Destroyed, forceNotify)
            }
            val state = checkCurState()
            if (state.code >= tempState.code) {
                tempState = state
                eventCode = activityStatus ?: ActivityEvent.Destroyed
            }
        }
        updateState(eventCode, forceNotify)
    }

    /**
     * Runs from updateEventCode with forceNotify false even when unforced, so state tracks events
     * before observing starts. The callback runs before unregistering on Destroy.
     */
    private fun updateState(event: Event, forceNotify: Boolean = false) {
        val state = checkCurState()
        val preState = curState
        if (state != preState || forceNotify) {
            curState = state
            if (observerStarted) {
                stateChanged?.invoke(event, preState, state)
                if (state == State.Destroy) {
                    LifecycleRegistry.unRegister(this)
                }
            }
        }
    }

    /**
     * Example: with an activity bound and its event Paused under the default flags, no check
     * matches, so curState is returned unchanged.
     */
    private fun checkCurState(): Lifecycle.State {
        return when {
            isDestroy() -> {
                State.Destroy
            }
            isPause() -> {
                State.Pause
            }
            isStart() -> {
                State.Start
            }
            else -> {
                curState
            }
        }
    }

    /**
     * Hash codes, flags and curEventCode are kept. Only the view binding and the callbacks stop.
     */
    internal fun release() {
        weakView?.get()?.removeOnAttachStateChangeListener(viewAttachListener)
        weakView = null
        viewAttachListener = null
        observerStarted = false
    }

    /**
     * The copy receives the bindings, flags and event code, but not the callbacks or the observer
     * status. The view is re-bound through with(), which sets its event from the live attach
     * status, and refreshState then re-reads the registry.
     */
    fun copy(): Lifecycle {
        val copy = Lifecycle()
        copy.activityHashCode = activityHashCode
        copy.fragmentHashCode = fragmentHashCode
        copy.curEventCode = curEventCode
        copy.userStartFlag = userStartFlag
        copy.userPauseFlag = userPauseFlag
        copy.userDestroyFlag = userDestroyFlag
        weakView?.get()?.let {
            copy.with(it)
        }
        copy.refreshState()
        return copy
    }
}
