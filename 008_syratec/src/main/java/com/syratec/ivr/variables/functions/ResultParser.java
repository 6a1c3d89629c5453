package com.syratec.ivr.variables.functions;

import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.functions.JSFunctionExecutor.InvalidReturnValueTypeException;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;

/**
 * Turns what a JavaScript function returned into a value of the function's return type.
 */
final class ResultParser {

    private ResultParser() {
    }

    /**
     * @return an empty list when the function returned nothing (undefined or null), else the one
     *         value
     * @throws InvalidReturnValueTypeException when the result does not convert to the return type
     */
    static List<Value> parseResult(JSFunction function, Object jsResult) throws InvalidReturnValueTypeException {
        // Undefined and null both mean the function returned nothing.
        if (jsResult == null || ScriptObjectMirror.isUndefined(jsResult)) {
            return Collections.emptyList();
        }
        Type type = function.getReturnType();
        try {
            Value value = type.createEmptyValue();
            // A script result is never marked secure.
            value.assign(false, toText(type, jsResult));
            return Collections.singletonList(value);
        } catch (VariableException | RuntimeException e) {
            throw new InvalidReturnValueTypeException(e);
        }
    }

    private static String toText(Type type, Object jsResult) throws InvalidReturnValueTypeException {
        if (jsResult instanceof Number) {
            // Goes through the text so a double keeps its short form: 0.1 gives "0.1", not its
            // long binary expansion.
            BigDecimal number = new BigDecimal(jsResult.toString());
            if (type == Type.INTEGER) {
                try {
                    // 3.0 gives "3"; 3.5 has a fraction and is rejected.
                    return number.toBigIntegerExact().toString();
                } catch (ArithmeticException e) {
                    // a fraction is no integer
                    throw new InvalidReturnValueTypeException(e);
                }
            }
            // 2.50 gives "2.5", and 100 gives "100" rather than "1E+2".
            return number.stripTrailingZeros().toPlainString();
        }
        if (jsResult instanceof ScriptObjectMirror) {
            // Objects and arrays become JSON text through the script's own JSON.stringify, e.g.
            // {a:1} gives {"a":1}.
            ScriptObjectMirror json = (ScriptObjectMirror) ((ScriptObjectMirror) jsResult).eval("JSON");
            return String.valueOf(json.callMember("stringify", jsResult));
        }
        // Strings as they are; true gives "true".
        return jsResult.toString();
    }
}
