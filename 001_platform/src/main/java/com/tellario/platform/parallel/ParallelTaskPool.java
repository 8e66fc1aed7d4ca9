/*
 * Wraps a fixed-size executor whose lifecycle follows the Control start and stop hooks, and
 * accepts tasks either fire-and-forget or as callables awaited together.
 */
package com.tellario.platform.parallel;

import com.tellario.core.control.Control;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Parallel task pool.
 *
 */
public class ParallelTaskPool extends Control {

  private ExecutorService threadPool = null;

  private int parallelTaskPoolSize;

  public void setParallelTaskPoolSize(int parallelTaskPoolSize){
    this.parallelTaskPoolSize = parallelTaskPoolSize;
  }

  @Override
  protected void start() throws Exception {
    // The size must be set before this runs, because newFixedThreadPool rejects a size of zero or
    // less; until this runs, threadPool is null.
    threadPool = Executors.newFixedThreadPool(parallelTaskPoolSize);
  }

  @Override
  protected void stop() throws Exception {
    threadPool.shutdown();
  }
  
  public void submitTasks(Runnable ... tasks){
    for(var task : tasks){
      threadPool.execute(task);
    }
  }
  
  public List<Future<Object>> submitTasks(Callable<Object> ... tasks) throws Exception{
    // invokeAll blocks until every callable has finished, so all returned futures are already
    // complete.
    return threadPool.invokeAll(Arrays.asList(tasks));
  }
  
}
