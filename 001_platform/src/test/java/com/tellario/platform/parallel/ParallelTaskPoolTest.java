/*
 * Sizes a ParallelTaskPool to two threads and starts it with afterPropertiesSet. It checks that
 * Runnables submitted together all run, counted down on a latch, and that Callables come back as
 * Futures in submission order, before destroy shuts the pool down.
 */
package com.tellario.platform.parallel;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ParallelTaskPoolTest {

	@Test
	void runnablesRunAndCallablesHandBackResults() throws Exception {
		ParallelTaskPool pool = new ParallelTaskPool();
		pool.setParallelTaskPoolSize(2);
		pool.afterPropertiesSet();
		CountDownLatch latch = new CountDownLatch(2);
		pool.submitTasks(latch::countDown, latch::countDown);
		assertThat(latch.await(10, TimeUnit.SECONDS)).isTrue();
		List<Future<Object>> futures = pool.submitTasks(() -> "one", () -> 2);
		assertThat(futures.get(0).get()).isEqualTo("one");
		assertThat(futures.get(1).get()).isEqualTo(2);
		pool.destroy();
	}

}
