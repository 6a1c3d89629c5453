/*
 * Runs script functions through JSFunctionExecutor.INSTANCE with a thread pool and a TaskScheduler
 * built on a single-thread timer. It checks the converted result, the errors for blocked Java
 * access and wrong return types, and a script that runs past its timeout. The LifeCycleTaskManager
 * test calls onFinish, markScriptAsBad and checkScript directly in a chosen order to cover a run
 * that ends just as its timeout fires. Both executors are shut down after each test.
 */
package com.syratec.ivr.variables.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JSFunctionExecutorTest {

	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r);
		t.setDaemon(true); // a spinning script left over must not hold the JVM
		return t;
	});
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Adapts the timer to the TaskScheduler: each scheduled task yields a handle whose call
	 * cancels the pending future without interrupting a run already in progress.
	 */
	private final JSFunctionExecutor.TaskScheduler scheduler = (task, delay, unit) -> {
		java.util.concurrent.ScheduledFuture<?> f = timer.schedule(task, delay, unit);
		return () -> f.cancel(false);
	};

	@AfterEach
	void stop() {
		executor.shutdownNow();
		timer.shutdownNow();
	}

	private List<Value> run(String body, Type returnType, Value... args) throws Exception {
		// Parameters a and b are declared together as INTEGER, so callers pass either no values or
		// exactly two; tests read the result at index 0.
		List<Argument> arguments = args.length == 0 ? List.of()
				: List.of(new Argument("a", Type.INTEGER), new Argument("b", Type.INTEGER));
		JSFunction function = new JSFunction("f", "", returnType, body, arguments);
		return JSFunctionExecutor.INSTANCE.executeFunction(executor, scheduler, function, List.of(args));
	}

	@Test
	void anIvrScriptFunctionRunsOnNashornWithItsArguments() throws Exception {
		// With a=4 and b=2 the script yields 4*10+2 = 42, converted to an IntegerValue as the
		// INTEGER return type asks.
		List<Value> result = run("return a * 10 + b;", Type.INTEGER, new IntegerValue(false, 4), new IntegerValue(false, 2));

		assertEquals(42L, ((IntegerValue) result.get(0)).getValue());
	}

	@Test
	void scriptsReachNoJavaClassesAndMustReturnTheirType() {
		// Failures come back wrapped in ExecutionException; the Java.type lookup leaves a
		// ClassNotFoundException at the root of the cause chain.
		ExecutionException noJava = assertThrows(ExecutionException.class,
				() -> run("return Java.type('java.io.File').separator;", Type.STRING));
		assertInstanceOf(ClassNotFoundException.class, rootOf(noJava));

		ExecutionException fraction = assertThrows(ExecutionException.class, () -> run("return 2.5;", Type.INTEGER));
		assertInstanceOf(JSFunctionExecutor.InvalidReturnValueTypeException.class, fraction.getCause());
	}

	@Test
	void aScriptThatRunsPastTheTimeoutIsStoppedAndAcceptedAgainOnceItEnds() throws Exception {
		JSFunction loop = new JSFunction("spin", "", Type.INTEGER, "while (true) {}", List.of());

		assertThrows(TimeoutException.class,
				() -> JSFunctionExecutor.INSTANCE.executeFunction(executor, scheduler, loop, List.of()));

		Thread.sleep(2500); // the stop task stops the run within its next sweeps: then it is accepted again
		// Once the earlier run has stopped, the same function is accepted and run again, so it
		// times out again instead of being refused.
		assertThrows(TimeoutException.class,
				() -> JSFunctionExecutor.INSTANCE.executeFunction(executor, scheduler, loop, List.of()));
	}

	@Test
	void aTaskThatFinishesBeforeItIsMarkedBadLeavesTheScriptAccepted() throws Exception {
		JSFunction function = new JSFunction("late", "", Type.INTEGER, "return 1;", List.of());
		JSFunctionExecutor.LifeCycleTaskManager manager = new JSFunctionExecutor.LifeCycleTaskManager();
		JSTask task = new JSTask(function, List.of(), manager, () -> { });

		manager.onFinish(task, 1, null); // the run ends just as its timeout fires
		manager.markScriptAsBad(task, null, executor);

		// checkScript returning without an exception is the assertion: a bad mark that arrives
		// after onFinish leaves the function accepted.
		manager.checkScript(function);
	}

	private static Throwable rootOf(Throwable t) {
		// Follows getCause to the deepest throwable, stopping at a cause that refers to itself so
		// the loop cannot run forever.
		while (t.getCause() != null && t.getCause() != t) {
			t = t.getCause();
		}
		return t;
	}
}
