/*
 * Runs a module's assignments in list order. Each assignment computes a value from a constant,
 * another variable, a built-in function or a JavaScript function, then assigns it to a named
 * variable. Assignments that finish at once are handled in a loop, and when one is still pending
 * the remaining ones are chained after it, so order is kept. Each changed variable's first old
 * value goes into a backup map shared across the run, and a VariableException restores all of
 * them. Time values may be shifted between UTC and the FSM time zone when the script enables it.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.campaign.interfaces.TaskScheduler;
import com.syratec.ivr.common.AssignmentPair;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.TimeZoneConverterFactory;
import com.syratec.ivr.modules.SetVariable;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.state.SetVariableExecutorState;
import com.syratec.ivr.variables.CrmDataTypeVariable;
import com.syratec.ivr.variables.CrmVariable;
import com.syratec.ivr.variables.Function;
import com.syratec.ivr.variables.FunctionBuilder;
import com.syratec.ivr.variables.NullVariableException;
import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.functions.JSFunction;
import com.syratec.ivr.variables.functions.JSFunctionExecutor;
import com.syratec.ivr.variables.functions.JSSignature;
import com.syratec.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;

import org.apache.commons.lang.StringUtils;

public class SetVariableExecutor extends AbstractModuleExecutorBase {

  /**
   * Direction in which a time value is shifted before it is assigned.
   */
  private enum TimeValueTransformation {
    UTC_TO_FSM,
    FSM_TO_UTC,
    NO_TRANSFORMATION
  }

  /**
   * Maps each transformation to a function taking the value and the FSM time zone.
   * NO_TRANSFORMATION returns its input unchanged.
   */
  private static Map<TimeValueTransformation, BiFunction<TimeValue, TimeZone, TimeValue>> TIME_CONVERTERS =
      new HashMap<>();

  static {
    TIME_CONVERTERS.put(TimeValueTransformation.UTC_TO_FSM, new UtcToLocal());
    TIME_CONVERTERS.put(TimeValueTransformation.FSM_TO_UTC, new LocalToUtc());
    TIME_CONVERTERS.put(TimeValueTransformation.NO_TRANSFORMATION,
                        (v, t) -> v);
  }

  public SetVariableExecutor(final SetVariable setVariable, final IvrExecutor owner) {
		super(setVariable, owner);
	}

	@Override
	public SetVariable getModule() {

		return (SetVariable) module;
	}

	@Override
	public CompletableFuture<Branch> processAsync(final IvrFSM fsm) {
		final List<AssignmentPair> expressions = getModule().getData().expressions;
		// One backup map is created per run and shared by every assignment, so a rollback covers
		// all variables changed so far in this module.
		final Map<String, Value> backupValues = new HashMap<>(expressions.size());

		return performAssignmentsAsync(fsm, expressions, 0, backupValues)
				.thenApply(aVoid -> new Branch(null, getModule().getDescendant()))
				.exceptionally(throwable -> {
					// The unwrapped error is recorded in the executor state before mapping.
					// VariableException and its subclasses become VARIABLE_ERROR, and anything
					// else is rethrown wrapped.
					Throwable error = CompletableFutureUtil.unwrap(throwable);
					fsm.getExecutorState().exceptionally(error);
					if (error instanceof VariableException) {
						fsm.getLogger().debug("Exception was thrown", error);
						throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_ERROR);
					}
					throw CompletableFutureUtil.wrap(throwable);
				});
	}

	private CompletableFuture<Value> calculateFunctionAsync(
			final AssignmentPair ap,
			final List<Value> arguments,
			final IvrFSM fsm) throws VariableException
	{
		final Signature signature = ap.function;
		// JavaScript signatures take the asynchronous engine path. All other signatures are
		// computed synchronously, receive the target variable, and are returned as an already
		// completed future.
		if (signature instanceof JSSignature) {
			return calculateDynamicFunctionAsync(fsm, ap.jsFunction.getCopy(), arguments);
		}
		Value value = calculateStaticFunction(
				fsm, signature, arguments, fsm.getVariables().getVariable(ap.variableName));
		return CompletableFuture.completedFuture(value);
	}

	private CompletableFuture<Value> calculateDynamicFunctionAsync(
			final IvrFSM fsm,
			final JSFunction jsFunction,
			final List<Value> arguments)
			throws VariableException
	{
		// The function runs on the additional-tasks executor with the FSM scheduler, and its
		// result passes through completeAsync with the FSM executor service before it is mapped.
		ExecutorService additionalTasksExecutor = fsm.getAdditionalTasksExecutor();
		try {
			CompletableFuture<List<Value>> resultFuture =
					executeJsFuncAsync(jsFunction, arguments, additionalTasksExecutor, createScheduler(fsm));

			return CompletableFutureUtil.completeAsync(resultFuture, fsm.getExecutorService())
					.thenApply(values -> {
						// An empty result list yields the return type's empty value; otherwise
						// only the first value is used.
						if (values.isEmpty()) {
							return jsFunction.getReturnType().createEmptyValue();
						}
						return values.get(0);
					})
					.exceptionally(throwable -> {
						Throwable error = CompletableFutureUtil.unwrap(throwable);
						// The interrupt flag is restored before the error is mapped. Timeouts
						// become TimeoutJSExecutionException and everything else becomes
						// InvalidExecutionFunction, both VariableExceptions, so they trigger the
						// rollback and the VARIABLE_ERROR mapping.
						if (error instanceof InterruptedException) {
							Thread.currentThread().interrupt();
							throw CompletableFutureUtil.wrap(new InvalidExecutionFunction(error));
						}
						if (error instanceof TimeoutException) {
							throw CompletableFutureUtil.wrap(new TimeoutJSExecutionException(error));
						}
						throw CompletableFutureUtil.wrap(new InvalidExecutionFunction(error));
					});
		} catch (Exception e) {
			// Failures thrown while starting the function surface here synchronously rather than
			// as a failed future.
			throw new InvalidExecutionFunction(e);
		}
	}

	/**
	 * Adapts the FSM's TaskScheduler to a JSFunctionExecutor TaskScheduler
	 */
	static JSFunctionExecutor.TaskScheduler createScheduler(IvrFSM fsm) {
		TaskScheduler scheduler = fsm.getTaskScheduler();
		// The returned cancel handle delegates to the cancel method of the FSM scheduler's own
		// future.
		return (task, delay, timeUnit) -> {
			TaskScheduler.ScheduledFuture schedule = scheduler.schedule(task, delay, timeUnit);
			return schedule::cancel;
		};
	}

	@VisibleForTesting
	CompletableFuture<List<Value>> executeJsFuncAsync(
			JSFunction jsFunction,
			List<Value> arguments,
			ExecutorService additionalTasksExecutor,
			JSFunctionExecutor.TaskScheduler taskScheduler) throws ExecutionException
	{
		// Bridges the callback API to a future: a non-null error completes it exceptionally,
		// otherwise it completes with the result list.
		CompletableFuture<List<Value>> resultFuture = new CompletableFuture<>();
		JSFunctionExecutor.INSTANCE.executeFunctionAsync(
				JSFunctionExecutor.ExecParams.builder()
						.function(jsFunction)
						.argValues(arguments)
						.executor(additionalTasksExecutor)
						.scheduler(taskScheduler)
						.resultHandler((result, error) -> {
							if (error != null) {
								resultFuture.completeExceptionally(error);
							} else {
								resultFuture.complete(result);
							}
						})
						.build()
		);
		return resultFuture;
	}

	@VisibleForTesting
	Value calculateStaticFunction(
			final IvrFSM fsm,
			final Signature signature,
			final Collection<Value> arguments,
			final Variable varToAssign) throws VariableException
	{
		final Function f = FunctionBuilder.getFunction(signature, fsm.getNumberFormatGetter());

		if(fsm.getLogger().isDebugEnabled()) {
			// The trailing separator is trimmed only when there are arguments, so arguments 1 and
			// 2 log as "1, 2".
			StringBuilder sb = new StringBuilder("Calculating function " + signature.toString() + " with args: ");
			for(final Value v : arguments) { sb.append(v.toString()).append(", "); }
			if(!arguments.isEmpty()) {
				sb.setLength(sb.length() - 2);
			}
			fsm.getLogger().debug(
				sb.toString()
			);
		}

		return f.calculate(arguments, varToAssign, fsm);
	}

	public CompletableFuture<Void> performAssignmentsAsync(final IvrFSM fsm,
			final List<AssignmentPair> expressions, final int expressionIndex, final Map<String, Value> backupValues) {


		// Each pair is recorded in the executor state before it is attempted. A future that is
		// already done is checked inline and the loop moves on. A pending one gets a rollback
		// handler, and the rest of the list continues through recursiveTailCall on the FSM
		// executor service.
		int i = expressionIndex;
		while (i < expressions.size()) {
			final AssignmentPair assignmentPair = expressions.get(i);
			SetVariableExecutorState executorState = (SetVariableExecutorState)fsm.getExecutorState();
			executorState.add(assignmentPair);
			try {
				CompletableFuture<Void> resultFuture = assignAsync(assignmentPair, backupValues, fsm);
				if (resultFuture.isDone()) {
					handleCompletedAssignment(resultFuture, fsm);
					i++;
				} else {
					final int nextIndex = i + 1;
					// On a VariableException this rolls back and then rethrows, so the chained
					// remaining assignments never run.
					return resultFuture.exceptionally(throwable -> {
								Throwable unwrap = CompletableFutureUtil.unwrap(throwable);
								if (unwrap instanceof VariableException) {
									onVariableException((VariableException) CastUtils.cast(unwrap), assignmentPair, backupValues, fsm);
								}
								throw CompletableFutureUtil.wrap(unwrap);
							})
							.thenCompose(aVoid -> CompletableFutureUtil.recursiveTailCall(
									() -> performAssignmentsAsync(fsm, expressions, nextIndex, backupValues),
									fsm.getExecutorService()));
				}
			} catch (VariableException error) {
				// Synchronous failures, such as a missing argument variable, a null argument or an
				// error rethrown from an already completed future, roll back and return a failed
				// future instead of throwing.
				onVariableException(error, assignmentPair, backupValues, fsm);
				return CompletableFutureUtil.failedFuture(error);
			}
		}
		// This is reached when every assignment finished synchronously, or when the list is empty
		// or the index is already past its end.
		return CompletableFutureUtil.nullFuture();
	}

	/**
	 * Handles completed variable assignment.
	 * Parses exception to obtain real exception cause.
	 * Log occurred error
	 * @param assignmentFuture completed variable assignment
	 * @param fsm Ivr FSM
	 * @throws VariableException variable error that caused assignment to fail
	 */
	private static void handleCompletedAssignment(CompletableFuture<Void> assignmentFuture, IvrFSM fsm)
			throws VariableException {
		// Only exceptionally completed futures are examined, and join rethrows their wrapped
		// cause. A VariableException is unwrapped so the caller's catch rolls back, while other
		// runtime errors are logged and leave performAssignmentsAsync as thrown exceptions.
		if (assignmentFuture.isCompletedExceptionally()) {
			try {
				assignmentFuture.join();
			} catch (RuntimeException e) {
				Throwable unwrap = CompletableFutureUtil.unwrap(e);
				if (unwrap instanceof VariableException) {
					throw (VariableException) unwrap;
				}
				fsm.getLogger().error("Unexpected runtime error", e);
				throw e;
			}
		}
	}

	@VisibleForTesting
	CompletableFuture<Void> assignAsync(
			final AssignmentPair ap,
			final Map<String, Value> backupValues,
			final IvrFSM fsm) throws VariableException
	{
		if(fsm.getLogger().isDebugEnabled()) {
			fsm.getLogger().debug(
					"Performing assignment: " + ap.toString()
			);
		}

		CompletableFuture<Value> valueFuture;

		// A function call takes precedence over a constant. With neither set, the variable is
		// assigned a null value.
		if(ap.isFunction) {
			final List<Value> args = getFunctionArgs(ap, fsm);
			valueFuture = calculateFunctionAsync(ap, args, fsm);
		} else if(ap.constant != null) {
			valueFuture = CompletableFuture.completedFuture(calculateConstant(ap, fsm));
		} else {
			valueFuture = CompletableFutureUtil.nullFuture();
		}

		return valueFuture.thenApply(
				value -> {
					if (fsm.getLogger().isDebugEnabled()) {
						fsm.getLogger().debug("Assigning value: " +
								StringUtils.abbreviate(value != null ? value.toString() : "null", 450));
					}

					try {
						final Variable var = fsm.getVariables().getVariable(ap.variableName);
						// A missing target is raised inside the stage so it fails the returned
						// future.
						if (var == null) {
							throw new VariableException("No such variable: " + ap.variableName);
						}

						// Only the first old value is kept, so the rollback restores the value
						// from before the module ran. For example, x=1 assigned 2 and then 3
						// returns to 1 on failure.
						if (!backupValues.containsKey(var.getName())) {
							backupValues.put(var.getName(), var.getValue());
						}

						assignValueToVariable(value, var, fsm, ap);

					} catch(VariableException e) {
						// Every VariableException raised while assigning is re-raised with the "No
						// such variable" message, whatever its original text.
						throw CompletableFutureUtil.wrap(new VariableException(
								"No such variable: " + ap.variableName));
					}

					return CompletableFutureUtil.nothing();
				}
		);
	}

	private void assignValueToVariable(
			Value value, Variable variable, IvrFSM fsm, AssignmentPair ap) throws VariableException {
		// Conversion applies only when the script flag is set and the target has TIME type, and
		// the value is then cast to TimeValue.
		if (owner.getScript().isUseIvrTimeZoneInAssignment() && isTimeVariableAssignment(variable)) {
			variable.assign(TIME_CONVERTERS.get(getTimeTransformationType(variable, fsm, ap))
					.apply((TimeValue) value, fsm.getTimezone()));
		} else {
			variable.assign(value);
		}
	}

	private TimeValueTransformation getTimeTransformationType(Variable variable, IvrFSM fsm, AssignmentPair ap)
			throws VariableException {
		// Function results and null sources have no constant, so they are never shifted.
		if (ap.constant == null) {
			return TimeValueTransformation.NO_TRANSFORMATION;
		}
		boolean rightOperandInUtc = isValueInUtc(ap.constant, fsm);
		boolean leftOperandInUtc = isVariableInUtc(variable);

		// Variables of CRM data type count as UTC. If target and source agree nothing changes, a
		// UTC target with a local source gets FSM_TO_UTC, and a local target with a UTC source
		// gets UTC_TO_FSM.
		if (leftOperandInUtc) {
			return rightOperandInUtc ?
					TimeValueTransformation.NO_TRANSFORMATION :
					TimeValueTransformation.FSM_TO_UTC;
		} else {
			return rightOperandInUtc ?
					TimeValueTransformation.UTC_TO_FSM :
					TimeValueTransformation.NO_TRANSFORMATION;
		}
	}

	private boolean isVariableInUtc(Variable variable) {
		return variable instanceof CrmDataTypeVariable;
	}

	private boolean isValueInUtc(ValueHolder holder, IvrFSM fsm) throws VariableException {
		// Literal constants are treated as local time.
		if (!holder.isVariableSelected()) {
			return false;
		}
		return isVariableInUtc(fsm.getVariables().getVariable(holder.getVariableName()));
	}

	private boolean isTimeVariableAssignment(Variable variable) {
		return Type.TIME == variable.getType();
	}

	private static Value calculateConstant(final AssignmentPair ap, final IvrFSM fsm) throws VariableException {
		final Value v;
		if(ap.constant.isVariableSelected()) {
			final Variable bVar = fsm.getVariables().getVariable(ap.constant.getVariableName());
			if(bVar == null) {
				throw new VariableException(ap.constant.getVariableName() + " - no such variable");
			}
			v = bVar.getValue();

		} else {
			v = ap.constant.getConstantValue();
		}

		return v;
	}

	private static List<Value> getFunctionArgs(final AssignmentPair ap, final IvrFSM fsm) throws VariableException {
		final List<Value> args = new ArrayList<>();
		// The counter starts at -1 and is incremented first, so the first argument has index 0. It
		// is used to check reference parameters and declared argument types.
		int argCounter = -1;
		for(final ValueHolder vh : ap.functionArgs) {
			argCounter++;
			Value value;
			if(vh==null) {
				value = null;
			} else if(vh.isVariableSelected()) {
				final Variable bVar = fsm.getVariables().getVariable(vh.getVariableName());
				if(bVar == null) {
					throw new VariableException(vh.getVariableName() + " - no such variable");
				}
				// Reference parameters receive the variable's value reference instead of its
				// value.
				value = ap.function.isReference(argCounter) ? bVar.getValueRef() : bVar.getValue();

				// A CRM variable whose value type differs from a declared STRING parameter is
				// converted by assigning it into a new StringValue.
				if(value != null && bVar instanceof CrmVariable) {
					List<Type> argTypes = new ArrayList<>(ap.function.getArguments());
					Type currentArgType = argTypes.get(argCounter);
					if(currentArgType != value.getType() && currentArgType == Type.STRING) {
						value = new StringValue(false, "").assign(bVar.getValue());
					}
				}

			} else {
				value = vh.getConstantValue();
			}

			// Null holders and variables with null values both end here and fail the whole
			// assignment.
			if(value != null) {
				args.add(value);
			} else {
				throw new NullVariableException("Parameter of function cannot be NULL!");
			}
		}


		return args;
	}

	private void onVariableException(
			final VariableException e,	final AssignmentPair ap, Map<String, Value> backupValues,
			final IvrFSM fsm) {
		fsm.getLogger().info("Assignment pair " + ap + " failed: ", e);
		if (fsm.getLogger().isDebugEnabled()) {
			fsm.getLogger().debug("Rolling back old values of variables: " + backupValues);
		}

		// Every backed-up value is written back. A failure is logged and skipped so the remaining
		// variables are still restored.
		for (Map.Entry<String, Value> entries : backupValues.entrySet()) {
			try {
				fsm.getVariables().setValue(entries.getKey(), entries.getValue());
			} catch (VariableException ee) {
				fsm.getLogger().error("Unexpected exception occurred when reverted variables old values", ee);
			}
		}

	}

	@Override
	public void accept(ExecutorVisitor visitor) {
		visitor.visit(this);
	}

 	/**
 	 * Both exception types extend VariableException, so JavaScript failures trigger the rollback
 	 * and VARIABLE_ERROR handling.
 	 */
 	public static class InvalidExecutionFunction extends VariableException {
		public InvalidExecutionFunction(Throwable thr) {
			super(thr);
		}
		public InvalidExecutionFunction(String message) { super(message); }
	}

	public static class TimeoutJSExecutionException extends VariableException {
		public TimeoutJSExecutionException(Throwable thr) {
			super(thr);
		}
	}
	/**
	 * Treats the value as UTC and converts it into the given zone; LocalToUtc does the reverse.
	 */
	private static class UtcToLocal implements BiFunction<TimeValue, TimeZone, TimeValue> {
		@Override
		public TimeValue apply(TimeValue timeValue, TimeZone timeZone) {
			return TimeZoneConverterFactory.get(TimeZone.getTimeZone("UTC"), timeZone)
								.convert(timeValue);
		}
	}

	private static class LocalToUtc implements BiFunction<TimeValue, TimeZone, TimeValue> {
		@Override
		public TimeValue apply(TimeValue timeValue, TimeZone timeZone) {
			return TimeZoneConverterFactory.get(timeZone, TimeZone.getTimeZone("UTC"))
					.convert(timeValue);
		}
	}

}
