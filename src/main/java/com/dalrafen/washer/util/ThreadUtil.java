/*
 * Runs background tasks. Two static single-thread executors take one-off and delayed tasks for the
 * whole process, and each instance lazily owns one scheduled executor for repeating tasks. On each
 * executor, tasks run one after another.
 */
package com.dalrafen.washer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
	
	private static ExecutorService executorService = Executors.newSingleThreadExecutor();
	
	private static ScheduledExecutorService delayExecutorService = Executors.newSingleThreadScheduledExecutor();
	
	/**
	 * Created on the first repeat call and set back to null by either shutdown method, so a later
	 * repeat call starts a fresh executor.
	 */
	private ScheduledExecutorService delayRepeatExecutorService = null;
	
	public static void executeRunnable(Runnable command) {
		executorService.execute(command);
	}
	
	public static void delayExecuteRunnable(Runnable command, long delay, TimeUnit unit) {
		delayExecutorService.schedule(command, delay, unit);
	}
	
	public void repeatAbsoluteRunnable(Runnable command, long initialDelay, long period, TimeUnit unit) {
		if(delayRepeatExecutorService == null) delayRepeatExecutorService = Executors.newSingleThreadScheduledExecutor();
		delayRepeatExecutorService.scheduleAtFixedRate(command, initialDelay, period, unit);
	}
	
	public void repeatRelativeRunnable(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		// Every repeat call shares one executor, so shutdown() and shutdownNow() reach each task.
		if(delayRepeatExecutorService == null) delayRepeatExecutorService = Executors.newSingleThreadScheduledExecutor();
		// With fixed delay, a 2 s run and a 5 s delay give a start every 7 s.
		delayRepeatExecutorService.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}
	
	public void shutdown() {
		if(delayRepeatExecutorService != null) delayRepeatExecutorService.shutdown();
		delayRepeatExecutorService = null;
	}
	
	public void shutdownNow() {
		if(delayRepeatExecutorService != null) delayRepeatExecutorService.shutdownNow();
		delayRepeatExecutorService = null;
	}
	
	/**
	 * Both static fields are null afterwards, so later static calls throw NullPointerException.
	 */
	public static void close() {
		executorService.shutdownNow();
		executorService = null;
		delayExecutorService.shutdownNow();
		delayExecutorService = null;
	}

}
