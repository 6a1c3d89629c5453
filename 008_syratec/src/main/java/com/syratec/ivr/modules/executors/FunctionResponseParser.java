/*
 * Turns a raw query response string into QueryResponseData by running a configured function over
 * it. parse uses a static function when parseInfo has a signature, otherwise the JS function, and
 * fails when neither is set. Both paths pass the response as the first argument, followed by
 * parseInfo's function arguments resolved against the session variables. Each result value becomes
 * a one-entry record keyed by parseInfo's variable name, and any VariableException is rewrapped as
 * a QueryException with VARIABLE_NOT_FOUND.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.data.QueryResponseData;
import com.syratec.ivr.modules.data.ResponseFunctionInfo;
import com.syratec.ivr.variables.Function;
import com.syratec.ivr.variables.FunctionBuilder;
import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.functions.JSFunction;
import com.syratec.ivr.variables.functions.JSFunctionExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

class FunctionResponseParser implements QueryResponseParser
{
	private ResponseFunctionInfo parseInfo;
	private IvrFSM fsm;

	private final LogWrapper logger;

	FunctionResponseParser(ResponseFunctionInfo parseInfo, LogWrapper logger, IvrFSM fsm) {
		this.logger = logger;
		this.parseInfo = parseInfo;
		this.fsm = fsm;
	}

	@Override
	public QueryResponseData parse(String response) throws QueryException {
		logger.debug("Entering FunctionResponseParser.parse");
		
        QueryResponseData result;
        Signature signature = parseInfo.getSignature();
        try {
            // The signature is checked first, so when both are configured the static function
            // wins.
            if (signature != null) {
                result = executeStaticFunction(response);
            } else if (parseInfo.getFunction() != null) {
                result = executeJSFunction(response);
            } else {
                throw new QueryException("Cannot parse response: parse info has neither Static function nor JS Function",
                        IvrModuleSystemError.INVALID_RESPONSE);
            }
        } catch (VariableException e) {
            logger.debug("Varible error: " + e.getMessage());
            throw new QueryException("Cannot parse response: failed to execute function",
                    IvrModuleSystemError.VARIABLE_NOT_FOUND, e);
        }
        return result;
    }

    private QueryResponseData executeJSFunction(String response) throws QueryException, VariableException {
        QueryResponseData result = new QueryResponseData();

        try {
            JSFunction function = parseInfo.getFunction();
            // The JS function runs on the session's additional tasks executor and may return
            // several values; each becomes its own record, so two returned values yield two
            // records that map the same variable to different values.
            List<Value> values = JSFunctionExecutor.INSTANCE.executeFunction(fsm.getAdditionalTasksExecutor(),
                    SetVariableExecutor.createScheduler(fsm), function, getArgumentValues(response));

            for (Value value : values) {
                Map<String, String> map = new HashMap<String, String>(1);
                map.put(parseInfo.getVariable(), value.convertToString());
                result.addRecord(map);
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the failure is reported, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
            throw new QueryException("Cannot parse response: execution was interrupted",
                    IvrModuleSystemError.INVALID_RESPONSE, e);
        } catch (ExecutionException e) {
            throw new QueryException("Cannot parse response: error occurred while JS Function is executing",
                    IvrModuleSystemError.INVALID_RESPONSE, e);
        } catch (TimeoutException e) {
            // A timeout is reported with its own error code, separate from other JS execution
            // failures.
            throw new QueryException("JS function execution timeout has occurred",
                    IvrModuleSystemError.JS_EXECUTION_TIMEOUT, e);
        }

        return result;
    }

    private QueryResponseData executeStaticFunction(String response) throws VariableException {
        QueryResponseData result = new QueryResponseData();
        Signature signature = parseInfo.getSignature();
        Function f = FunctionBuilder.getFunction(signature, fsm.getNumberFormatGetter());

        // The static function also receives the target variable and the session, and its single
        // result always gives exactly one record.
        Value value = f.calculate(getArgumentValues(response), fsm.getVariables().getVariable(parseInfo.getVariable()), fsm);
        Map<String, String> map = new HashMap<String, String>(1);
        map.put(parseInfo.getVariable(), value.convertToString());
        result.addRecord(map);
        return result;
    }

    private List<Value> getArgumentValues(String response) throws VariableException {
        List<Value> values = new ArrayList<Value>();

        // The response is always argument zero, ahead of the configured arguments.
        values.add(new StringValue(false, response));
        for (ValueHolder valueHolder : parseInfo.getFunctionArgs()) {
            values.add(VariableUtils.getValueFromHolder(fsm.getVariables(), valueHolder));
        }

        return values;
    }
}
