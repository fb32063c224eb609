/*
 * Holds one shared fixed thread pool for background Runnables; addTask creates it lazily, and
 * interrupt stops running tasks and clears the field so the next addTask or decreasePoolSize
 * builds a fresh pool.
 */
package com.talleza.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class mExecutorService {
	public static ExecutorService exec;
	
	private static void checkInstance(){
		// Three threads per processor, capped at six below: one processor gives 3, four give 12,
		// which becomes 6.
		int EXECUTOR_POOL_SIZE = ((Runtime.getRuntime().availableProcessors() >= 1) ? Runtime.getRuntime().availableProcessors() : 1) * 3;
		
		if (EXECUTOR_POOL_SIZE > 6){
			EXECUTOR_POOL_SIZE = 6;
		}
		
		if (exec == null){
			Utilities.log("Executor: New instance. Total threads = " + EXECUTOR_POOL_SIZE);
			exec = Executors.newFixedThreadPool(EXECUTOR_POOL_SIZE);
		}
	}
	
	public static void increasePoolSize(int size){
		interrupt();
		
		exec = Executors.newFixedThreadPool(size);
	}
	
	public static void decreasePoolSize(){
		interrupt();
		
		checkInstance();
	}
	
	public static void addTask(Runnable task){
		checkInstance();
		
		Utilities.log("Executor: adding task to pool");
		exec.execute(task);
	}
	
	public static void interrupt(){
		Utilities.log("Executor: Destroy pool");
		try {
			exec.shutdownNow();
			exec=null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
