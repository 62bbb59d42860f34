/*
 * Routes each BusyFutureTask to one of three places: a priority queue on the "Busy-Logic"
 * HandlerThread, a priority queue on the main looper, or a RealExecutor pool fed by a BusyQueue
 * that orders and caps tasks by TaskType. Both handler paths share one cycle: execute adds to the
 * queue and sends message 0, handleMessage polls and runs one command, and the after-hook sends
 * another message while work remains. mExecuteListener hears when each task starts and ends. On
 * the handler paths, a true start answer skips the command.
 */
package com.sysatro.busy

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import com.sysatro.busy.BusyTask.TaskType
import java.util.concurrent.BlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max

/**
 *  内部的核心线程池
 */
class BusyExecutor internal constructor(
    cpuCores: Int,
    maximumLightSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    threadFactory: ThreadFactory
) {
    private val maximumLightSize =  maximumLightSize
    //中等线程池大小
    private val maximumMediumSize:Int = (maximumLightSize * 0.5).toInt()
    //重量线程池大小
    private val maximumHeavySize:Int = max(2, cpuCores - 2)

    //TaskType的优先级队列
    private val busyPriorityQueue: BusyQueue<BusyFutureTask<*>> = BusyQueue(object : BusyQueue.Adapter() {

        // Maps each type to a slot in BusyQueue; the indexes 0..2 must stay within getTypeCount.
        override fun typeToIndex(taskType: TaskType): Int {
            return when(taskType) {
                TaskType.HEAVY -> 2
                TaskType.MEDIUM -> 1
                TaskType.LIGHT -> 0
                else -> 0
            }
        }

        // Per-type concurrency caps read by BusyQueue; any other type falls back to the light
        // limit.
        override fun getTypeMaxConcurrent(taskType: TaskType): Int {
            return when(taskType){
                TaskType.LIGHT -> maximumLightSize
                TaskType.MEDIUM -> maximumMediumSize
                TaskType.HEAVY -> maximumHeavySize
                else -> maximumLightSize
            }

        }

        override fun getTypeCount(): Int {
            return 3
        }
    })
    private val mExecutor:RealExecutor
    internal var mExecuteListener: ExecuteListener? = null

    private val mainLock = Any()
    private val logicLock = Any()

    internal val logicRunning = AtomicBoolean(false)
    internal val mainRunning = AtomicBoolean(false)

    internal val priorityLogicQueue: BlockingQueue<Runnable> = PriorityBlockingQueue<Runnable>()

    internal val priorityMainQueue: BlockingQueue<Runnable> = PriorityBlockingQueue<Runnable>()

    /**
     * lazy(mainLock) builds the handler once, under the same monitor that execute holds, on the
     * first main-thread task.
     */
    private val mMainHandler: Handler by lazy(mainLock) {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                mainRunning.set(true)
                var thrown: Throwable? = null
                val command = priorityMainQueue.poll()
                // A true answer from the start listener skips the command. poll returns null when
                // a message outlives its task, for example after remove.
                if (command != null && !beforeMainExecute(command)) {
                    try {
                        // Clears any pending interrupt before the command, and again in finally,
                        // so it does not carry over into the next message.
                        Thread.interrupted()
                        command.run()

                    } catch (x: RuntimeException) {
                        thrown = x
                        throw x
                    } catch (x: Error) {
                        thrown = x
                        throw x
                    } catch (x: Throwable) {
                        thrown = x
                        throw Error(x)
                    } finally {
                        Thread.interrupted()
                        // Runs even when the command throws, so the end listener fires and the
                        // next message is scheduled before the exception leaves handleMessage.
                        afterMainExecute(command!!, thrown)
                        mainRunning.set(false)
                    }
                } else {
                    mainRunning.set(false)
                }
            }
        }
    }


    private val mLogicHandler: Handler by lazy(logicLock) {
        // The thread is started before its looper is read; it is created only on the first
        // logic-thread task.
        val handlerThread = HandlerThread("Busy-Logic", Process.THREAD_PRIORITY_BACKGROUND)
        handlerThread.start()
        object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                logicRunning.set(true)
                var thrown: Throwable? = null
                val command = priorityLogicQueue.poll()
                if (command != null && !beforeLogicExecute(command)) {
                    try {
                        Thread.interrupted()
                        command.run()

                    } catch (x: RuntimeException) {
                        thrown = x
                        throw x
                    } catch (x: Error) {
                        thrown = x
                        throw x
                    } catch (x: Throwable) {
                        thrown = x
                        throw Error(x)
                    } finally {
                        Thread.interrupted()
                        afterLogicExecute(command!!, thrown)
                        logicRunning.set(false)
                    }
                }else{
                    logicRunning.set(false)
                }
            }
        }
    }


    init {
        // Core size is a quarter of the cores but at least 2, so 16 cores give 4 and 8 give 2.
        // BusyQueue is passed as the work queue, so its adapter sets the task order and the
        // per-type caps.
        mExecutor =
            object : RealExecutor(
                max(2, cpuCores / 4),
                Int.MAX_VALUE,
                keepAliveTime, unit,
                busyPriorityQueue as BlockingQueue<Runnable>,
                threadFactory
            ) {
                override fun beforeExecute(
                    t: Thread,
                    r: Runnable
                ): Boolean {
                    // Assumes every pooled runnable is a BusyFutureTask; any other type fails this
                    // cast.
                    return callTaskStartListener((r as BusyFutureTask<*>).taskId)
                }

                override fun afterExecute(r: Runnable, t: Throwable?) {
                    callTaskEndListener((r as BusyFutureTask<*>).taskId)
                }
            }

    }



    /**
     * 任务的执行总入口
     */
    fun execute(command: BusyFutureTask<*>): Boolean {
        //如果当前任务有指定的运行线程，则保存在队列中，并且根据需要创建一次handler用来执行后续任务
        if (command.logicThread()){
            // Adding and sending under the lock that the after-hook uses stops its empty check and
            // removeMessages from racing with a new submission.
            synchronized(logicLock) {
                priorityLogicQueue.add(command)
                mLogicHandler.sendMessage(mLogicHandler.obtainMessage(0, null))
            }
        }else if (command.mainThread()){
            synchronized(mainLock) {
                priorityMainQueue.add(command)
                mMainHandler.sendMessage(mMainHandler.obtainMessage(0, null))
            }
        }else{
            mExecutor.execute(command)
        }
        return true
    }

    fun execute(command:BusyAsync<*,*,*>) {
        // onPre, and with it onPreExecute, is called only when Busy.isMainThread() holds; from
        // other threads the call is re-posted through Busy.postUi and retried.
        if (Busy.isMainThread()){
            command.onPre()
            execute(command.runnableFuture)
        }else{
            Busy.postUi {
                execute(command)
            }
        }
    }


    /**
     * 移除核心线程池中的某个任务，当前任务立即丢失
     */
    fun remove(task: Runnable):Boolean {
        //判断当前任务是否指定了特殊的运行线程
        if ((task as BusyFutureTask<*>).logicThread()){
            if (priorityLogicQueue.remove(task)){
                return true
            }
        }else if (task.mainThread()){
            if (priorityMainQueue.remove(task)){
                return true
            }
        }
        // Falls through to the pool when the task is not in its routed queue, for example after a
        // handler has already polled it.
        return mExecutor.remove(task)
    }

    /**
     * 任务执行之前的准备逻辑
     */
    internal fun beforeLogicExecute(runnable: Runnable?):Boolean{
        return callTaskStartListener((runnable as BusyFutureTask<*>).taskId)
    }

    /**
     * 任务执行之后的扫尾逻辑
     */
    internal fun afterLogicExecute(runnable: Runnable?,throwable: Throwable?){
        callTaskEndListener((runnable as BusyFutureTask<*>).taskId)
        synchronized(logicLock) {
            // An empty queue clears stale messages; otherwise a message is sent only if none is
            // pending, so at most one drain message waits.
            if (priorityLogicQueue.isEmpty()) {
                mLogicHandler.removeMessages(0)
            } else if (!mLogicHandler.hasMessages(0)) {
                mLogicHandler.sendMessage(mLogicHandler.obtainMessage(0, null))
            }
        }
    }

    /**
     * 任务执行之前的准备逻辑
     */
    internal fun beforeMainExecute(runnable: Runnable?):Boolean{
        return callTaskStartListener((runnable as BusyFutureTask<*>).taskId)
    }

    /**
     * 任务执行之后的扫尾逻辑
     */
    internal fun afterMainExecute(runnable: Runnable?,throwable: Throwable?){
        callTaskEndListener((runnable as BusyFutureTask<*>).taskId)
        synchronized(mainLock) {
            if (priorityMainQueue.isEmpty()) {
                mMainHandler.removeMessages(0)
            } else if (!mMainHandler.hasMessages(0)) {
                mMainHandler.sendMessage(mMainHandler.obtainMessage(0, null))
            }
        }
    }

    private fun callTaskEndListener(taskId:Int){
        mExecuteListener?.executeTaskEnd(taskId)
    }
    private fun callTaskStartListener(taskId: Int):Boolean{
        // With no listener this returns false, so handler tasks are never skipped.
        return mExecuteListener?.executeTaskStart(taskId) ?: false
    }

    companion object
}
