/*
 * Wraps a background computation in a BusyFutureTask whose worker runs doInBackground at
 * background thread priority, then posts onPostExecute or onCancelled through Busy.postUi.
 * BusyExecutor.execute(BusyAsync) must call onPre first, which marks the task RUNNING and runs
 * onPreExecute, and then submit runnableFuture. The mCancelled and mTaskInvoked flags are shared
 * by the worker, the future's done callback and cancel, so that the worker and done() do not both
 * post for the same run.
 */
package com.sysatro.busy

import android.os.Binder
import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 专门执行异步任务的封装类
 *
 * @param <Params>     参数泛型
 * @param <Progress>   进度泛型
 * @param <Result>     结果泛型
 */
abstract class BusyAsync<Params, Progress, Result> (vararg params: Params){

  enum class Status {
    PENDING,
    RUNNING,
    FINISHED
  }

  @Volatile
  private var mStatus: Status = Status.PENDING
  private val mCancelled = AtomicBoolean()
  /**
   * Becomes true once the worker starts, so done() posts only for a task cancelled before it ever
   * ran.
   */
  private val mTaskInvoked = AtomicBoolean()
  private val mWorker: WorkerRunnable<Params, Result>
  private val mFuture: BusyFutureTask<Result>

  init {
    mWorker = object : WorkerRunnable<Params, Result>() {
      internal val mParams:Array<out Params>
        get() = params


      override fun call(): Result? {
        mTaskInvoked.set(true)
        android.os.Process.setThreadPriority(
            android.os.Process.THREAD_PRIORITY_BACKGROUND
        )
        val result = doInBackground(*mParams)
        Binder.flushPendingCommands()
        return postFinishResult(result)
      }
    }

    mFuture = object : BusyFutureTask<Result>(mWorker) {
      override fun done() {
        try {
          // done() runs after completion, so get() returns at once; if the worker ran it has
          // already posted, and nothing is posted twice.
          postResultIfNotInvoked(get())
        } catch (e: InterruptedException) {
          Log.w(LOG_TAG, e)
        } catch (e: ExecutionException) {
          // Exceptions from doInBackground arrive here wrapped and are rethrown unchecked, keeping
          // the original cause.
          throw RuntimeException("An error occurred while executing doInBackground()",
              e.cause)
        } catch (e: CancellationException) {
          postCancelIfNotInvoked()
        }

      }
    }

  }

  internal val runnableFuture: BusyFutureTask<*>
    get() = mFuture

  protected abstract fun doInBackground(vararg params: Params): Result


  protected open fun onPreExecute() {}


  protected open fun onPostExecute(result: Result) {}

  protected open fun onCancelled() {}

  private fun postCancelIfNotInvoked() {
    if (!mTaskInvoked.get()) {
      postCancelResult()
    }
  }

  private fun postResultIfNotInvoked(result: Result) {
    if (!mTaskInvoked.get()) {
      postFinishResult(result)
    }
  }

  private fun postCancelResult() {
    Busy.postUi {
      onCancelled()
    }
  }

  private fun postFinishResult(result: Result): Result {
    Busy.postUi {
      // Cancellation is read on the UI thread at delivery time, so a cancel made after
      // doInBackground returned but before this runs still gives onCancelled.
      if (isCancelled()) {
        onCancelled()
      } else {
        onPostExecute(result)
        mStatus = Status.FINISHED
      }
    }
    return result
  }

  internal fun onPre() {
    mStatus = Status.RUNNING
    onPreExecute()
  }

  fun isCancelled(): Boolean {
    return mCancelled.get()
  }

  fun cancel(mayInterruptIfRunning: Boolean): Boolean {
    mCancelled.set(true)
    return mFuture.cancel(mayInterruptIfRunning)
  }

  private abstract class WorkerRunnable<Params, Result> : Callable<Result>

  companion object {
    private var LOG_TAG: String = "BusyAsync"
  }
}
