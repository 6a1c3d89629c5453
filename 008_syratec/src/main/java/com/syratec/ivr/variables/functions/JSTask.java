package com.syratec.ivr.variables.functions;

import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.functions.JSFunctionExecutor.Callback;
import com.syratec.ivr.variables.functions.JSFunctionExecutor.InvalidArgumentTypeException;
import com.syratec.ivr.variables.functions.JSFunctionExecutor.OnFinishTaskListener;
import com.syratec.ivr.variables.functions.JSFunctionExecutor.TaskStatus;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.script.Bindings;
import javax.script.ScriptEngine;

/**
 * One run of a JavaScript function on the shared engine. The arguments are bound under their
 * names; the listener hears of the end of the run, and the start callback is called when the
 * run begins, so a timeout counts from there.
 */
class JSTask implements Callable<Object> {

    private final JSFunction function;
    private final List<Value> argValues;
    private final OnFinishTaskListener listener;
    private final Callback startCallback;

    /**
     * Status and thread are read by other threads, in stopTaskIfUncompleted and getThreadName.
     */
    private volatile TaskStatus taskStatus = TaskStatus.NOT_STARTED;
    private volatile Thread thread;

    JSTask(JSFunction function, List<Value> argValues, OnFinishTaskListener listener, Callback startCallback) {
        this.function = function;
        this.argValues = argValues;
        this.listener = listener;
        this.startCallback = startCallback;
    }

    JSFunction getFunction() {
        return function;
    }

    TaskStatus getTaskStatus() {
        return taskStatus;
    }

    String getThreadName() {
        // Read once into a local, as the field may become null between the check and the use.
        Thread t = thread;
        return t == null ? null : t.getName();
    }

    @Override
    public Object call() throws Exception {
        // The thread is set before the status, so whenever the status reads IN_PROGRESS the thread
        // is already known.
        thread = Thread.currentThread();
        taskStatus = TaskStatus.IN_PROGRESS;
        try {
            // Called before any engine work, so a timeout also covers argument binding and eval.
            startCallback.callback();
            ScriptEngine engine = JSFunctionExecutor.INSTANCE.getEngine();
            // Each run gets its own bindings, so arguments of runs on the shared engine do not
            // mix.
            Bindings bindings = engine.createBindings();
            List<Argument> arguments = function.getArguments();
            // A wrong count is reported through the catch below like any script error: the
            // listener hears it, and it is rethrown.
            if (arguments.size() != argValues.size()) {
                throw new InvalidArgumentTypeException("Function " + function.getName() + " takes "
                        + arguments.size() + " arguments, passed " + argValues.size());
            }
            for (int i = 0; i < arguments.size(); i++) {
                bindings.put(arguments.get(i).getName(), toJs(argValues.get(i)));
            }
            Object result = engine.eval(function.getJSFunctionStringForRun(), bindings);
            // This takes the same lock as stopTaskIfUncompleted, so a run is either stopped and
            // stays STOPPED, or completes and is not stopped.
            synchronized (this) {
                if (taskStatus != TaskStatus.STOPPED) {
                    taskStatus = TaskStatus.COMPLETED;
                }
            }
            // The listener is called outside the lock.
            listener.onFinish(this, result, null);
            return result;
        } catch (Exception e) {
            synchronized (this) {
                if (taskStatus != TaskStatus.STOPPED) {
                    taskStatus = TaskStatus.COMPLETED;
                }
            }
            listener.onFinish(this, null, e);
            throw e;
        } catch (ThreadDeath stopped) {
            // stopped by stopTaskIfUncompleted: the run is over, so the script may run again
            listener.onFinish(this, null, new java.util.concurrent.CancellationException("stopped"));
            // ThreadDeath is rethrown so the stopped thread actually ends.
            throw stopped;
        } finally {
            // Cleared in every case, so a pool thread reused for a later task is never stopped on
            // this task's behalf.
            thread = null;
        }
    }

    /**
     * Integers go to scripts as numbers, numeric and currency values as numbers too, the rest as
     * their text.
     */
    private static Object toJs(Value value) {
        // A NULL operand reaches the script as null.
        if (value == null) {
            return null;
        }
        if (value instanceof IntegerValue) {
            return ((IntegerValue) value).getValue();
        }
        if (value instanceof NumericValue) {
            return ((NumericValue) value).getValue();
        }
        return value.convertToString();
    }

    /**
     * Cancels a run that has not completed; a script looping on its thread is stopped by force,
     * as it does not answer interrupts.
     */
    @SuppressWarnings({"deprecation", "removal"})
    void stopTaskIfUncompleted(Future future) {
        // A completed run is left alone.
        if (taskStatus == TaskStatus.COMPLETED) {
            return;
        }
        if (future != null) {
            // A queued task never starts after cancel, and a running one is interrupted.
            future.cancel(true);
        }
        synchronized (this) {
            Thread t = thread;
            // No thread means the run has not started or has already ended, so there is nothing to
            // stop.
            if (t != null && taskStatus == TaskStatus.IN_PROGRESS) {
                taskStatus = TaskStatus.STOPPED;
                t.stop();
            }
        }
    }

    @Override
    public String toString() {
        return "JSTask{function=" + function.getName() + ", status=" + taskStatus + "}";
    }
}
