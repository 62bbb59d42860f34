/*
 * Decides whether a result callback runs inline on the calling thread or is wrapped in a BusyTask
 * and handed to Busy. Subclasses supply callback. call asks callTask for a task and either
 * executes it or invokes callback directly, returning 0 in the direct case.
 */
package com.sysatro.call

import com.sysatro.busy.Busy
import com.sysatro.busy.BusyTask
import com.sysatro.chain.FlowData
import com.sysatro.lifecycle.Lifecycle

abstract class Call internal constructor() {
	/** 是否强制投递任务 */
	internal var postTask = false
	
	/** 异步任务构造体 */
	internal var taskBuilder :BusyTask.Builder? = null
	
	fun isDefaultThread():Boolean {
		return taskBuilder == null
	}
	
	/**
	 * Creates the builder lazily and keeps it, so later thread settings build up on one instance
	 * and isDefaultThread turns false.
	 */
	fun builder() :BusyTask.Builder {
		return if (taskBuilder == null) {
			val b = BusyTask.Builder()
			taskBuilder = b
			b
		} else {
			taskBuilder!!
		}
	}
	
	internal fun callTask(builder: BusyTask.Builder?, vararg obj: Any?) :BusyTask? {
		return builder?.let {
			builder.runnable {
				callback(*obj)
			}
			
			// 是否可在当前线程直接回调
			var directCall = true
			val data = obj.firstOrNull() as? FlowData
			val lifecycle = builder.lifecycle
			
			// 若设置生命周期且生命周期状态不
			// 在Start状态，则需要投递任务
			if (lifecycle?.run {
					refreshState()
					curState != Lifecycle.State.Start
			} == true) {
				directCall = false
			}
			
			// post 任务，则需要投递任务
			if (postTask) {
				directCall = false
			}
			
			// 延时任务，则需要投递任务
			if (builder.delayMillis > 0) {
				directCall = false
			}
			
			// MAIN needs the main thread and LOGIC needs the logic thread. Any other type may run
			// inline only when the caller is off the main thread.
			if (directCall) {
				// 若任务类型不满足所处的线程，
				// 则需要投递任务
				when(builder.taskType) {
					BusyTask.TaskType.MAIN -> !Busy.isMainThread()
					BusyTask.TaskType.LOGIC -> !Busy.isLogicThread()
					else -> Busy.isMainThread()
				}.if1 {
					directCall = false
				}
			}
			
			if (directCall) {
				// A nonzero msgCode on a thread that does not match normally forces queuing. The
				// call still runs inline if the FlowData's bound task has the same msgCode and
				// msgType and a msgConcurrent no higher than the builder's.
				directCall = it.msgCode == 0 || (it.taskType == BusyTask.TaskType.MAIN && Busy.isMainThread())
						|| (it.taskType == BusyTask.TaskType.LOGIC && Busy.isLogicThread())
				
				if (!directCall) {
					// FlowData对象中绑定的BusyTask与当前消息设置相符时
					// 直接回调，不进行重复创建BusyTask对象。
					(data?.busyTask)
							.run {
								if (!directCall) this else null
							}?.apply task@{
								directCall = it.msgCode == this@task.msgCode
										&& this@task.msgConcurrent <= it.msgConcurrent
										&& this@task.msgType == it.msgType
							}
				}
			}
			
			if (!directCall) {
				builder.build().also {
					data?.apply {
						busyTask = it
						
						// 赋予调用堆栈
						catchStack()
					}
				}
			} else {
				null
			}
		}
	}
	
	internal fun call(vararg obj: Any?) :Int {
		return callTask(taskBuilder, *obj)?.let {
			Busy.execute(it)
		} ?: run {
			callback(*obj)
			0
		}
	}
	
	internal abstract fun callback(vararg obj: Any?)
}
