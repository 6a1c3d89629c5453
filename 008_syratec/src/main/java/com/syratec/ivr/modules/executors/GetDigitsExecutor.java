/*
 * Collects DTMF digits from a voice caller into a target variable, optionally after playing a
 * prompt, and branches to the descendant module on success. processAsync hands non-voice sessions
 * to the visual handler. It then chains playPromptAsync and getDigitsBranchAsync, which share the
 * one-element terminator array and the clear-buffer flag it creates. The digit stage cuts the
 * input at the terminate digit and passes it to parseInput, which converts it by the variable's
 * type through the static date, time, currency and phone helpers. Empty input ends with
 * NO_USER_INPUT and any parse failure with INVALID_USER_INPUT, both thrown as
 * IvrExecutionException.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.flowlogging.IvrFlowListener;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.LogWrapper;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.modules.GetDigits;
import com.syratec.ivr.modules.data.GetDigitsModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.CrmDataTypeVariable;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This module gets a series of digits. The caller can specify the event names
 * that terminate the input, the number of digits to be entered, and the format
 * of the input. This is used to receive DTMFs from the caller.
 */
public class GetDigitsExecutor extends AbstractModuleExecutorBase {

    public GetDigitsExecutor(GetDigits module, IvrExecutor owner) {
        super(module, owner);
    }

    @Override
    public GetDigits getModule() {
        return (GetDigits) module;
    }


    @Override
    public CompletableFuture<Branch> processAsync(final IvrFSM fsm) throws Exception {
        GetDigitsModuleData data = getModule().getData();
        // The disposition is recorded before any branching, so the visual path, the AM-detecting
        // path and the voice path all carry it.
        fsm.setLastDisposition(data.dispo.getId());

        // A session whose media type is not VOICE is handled entirely by the visual module
        // handler, and nothing below runs for it.
        if (fsm.getSession().getMediaType() != MediaType.VOICE) {
            return VisualExecUtils.processVisualModuleAsync(fsm, getModule());
        }

        CallMediaHelper callMediaHelper;
        try {
            callMediaHelper = fsm.getCallMediaHelper();
        } catch (CannotPlayWhileAMDetectingException e) {
            // When the media helper is refused during AM detection, the target variable is cleared
            // to null. handlePlayResult then picks the branch for CANNOT_PLAY_WHILE_AM_DETECTING,
            // and no prompt is played and no digits are collected.
            fsm.getVariables().setValue(data.targetVariableName, null);
            return CompletableFuture.completedFuture(
                    VoiceExecUtils.handlePlayResult(fsm, PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING, getModule(), null));
        }

        // One-element array passed as the terminator set to both the prompt and the digit request.
        // It keeps 'x' unless terminateDigit is exactly one character, so a value such as "##" is
        // ignored.
        char[] termDigit = new char[]{'x'};
        if (data.terminateDigit != null && (data.terminateDigit.length() == 1)) {
            termDigit[0] = data.terminateDigit.charAt(0);
        }
        // Held in an AtomicBoolean so the prompt callback can switch it off before the digit stage
        // reads it with get().
        AtomicBoolean clearDigitBuffer = new AtomicBoolean(data.clearDigitBuffer);


        // A non-null branch from the prompt stage ends the module with that branch, and null means
        // continue to digit collection. The handle step rethrows a failure from either stage,
        // wrapped by CompletableFutureUtil.wrap.
        return playPromptAsync(fsm, callMediaHelper, termDigit, clearDigitBuffer)
                .thenCompose(branch -> branch != null ? CompletableFuture.completedFuture(branch) : getDigitsBranchAsync(fsm, callMediaHelper, termDigit, clearDigitBuffer))
                .handle((branch, throwable) -> {
                    if (throwable != null) {
                        throw CompletableFutureUtil.wrap(throwable);
                    }
                    return branch;
                });
    }


    private CompletableFuture<Branch> playPromptAsync(IvrFSM fsm, CallMediaHelper callMediaHelper, char[] termDigit, AtomicBoolean clearDigitBuffer) {
        GetDigitsModuleData data = getModule().getData();
        CompletableFuture<Branch> nextBranch;
        LogWrapper logger = fsm.getLogger();
        // The prompt plays only when it exists and has at least one element. Otherwise a future
        // completing with null sends the chain straight to digit collection.
        if (data.prompt != null && data.prompt.getPromptSize() > 0) {
            if (logger.isInfoEnabled())
                logger.info("Attempting to play prompt before starting to get digits" + data.prompt);
            nextBranch = callMediaHelper.playPromptAsyncFuture(data.prompt, 1, termDigit, clearDigitBuffer.get())
                    .handle((plResult, throwable) -> {
                        if (throwable != null) {
                            throw CompletableFutureUtil.wrap(throwable);
                        }
                        Branch result = VoiceExecUtils.handlePlayResult(fsm, plResult, getModule(), null);
                        logger.info("Play before agent transfer was completed with result: " + plResult);
                        // A non-null result from handlePlayResult ends the module only when the
                        // prompt's exit-on-exception flag is set. Otherwise the play outcome is
                        // dropped and digits are still collected.
                        if (result != null && data.prompt.getExitModuleOnException()) {
                            return result;
                        } else {
                            // Clearing is turned off once the prompt has played, so the digit
                            // request that follows does not ask to clear the buffer again.
                            clearDigitBuffer.set(false);
                            return null;
                        }
                    });
        } else {
            nextBranch = CompletableFutureUtil.nullFuture();
        }
        return nextBranch;
    }

    private CompletionStage<Branch> getDigitsBranchAsync(IvrFSM fsm, CallMediaHelper callMediaHelper,
                                                         char[] termDigit, AtomicBoolean clearDigitBuffer) {
        GetDigitsModuleData data = getModule().getData();
        LogWrapper logger = fsm.getLogger();
        // A fixed-length format decides how many digits to request. For example, a fixed format of
        // 6 characters asks for 6 digits whatever numberOfDigits holds.
        int effectiveNumOfDigits = GetDigits.hasFormatFixedLength(data.format)
                ? data.format.length()
                : data.numberOfDigits;

        Variable targetVar;
        try {
            // The target variable is fetched up front because its secure flag is passed to the
            // digit request and used when building an empty value. A lookup failure fails the
            // chain.
            targetVar = fsm.getVariables().getVariable(data.targetVariableName);
        } catch (VariableException e) {
            throw CompletableFutureUtil.wrap(e);
        }

        return callMediaHelper.getDigitsAsyncFuture(effectiveNumOfDigits, data.maxSilence, data.maxTime, termDigit, clearDigitBuffer.get(), targetVar.isSecure())
                .handle((gdRes, throwable) -> {
                    if (throwable != null) {
                        throw CompletableFutureUtil.wrap(throwable);
                    }
                    // Missing digits become an empty value carrying the variable's secure flag, so
                    // they fall through to the NO_USER_INPUT check below.
                    SecureValue tdigits = (gdRes.digits == null ? SecureValue.create(targetVar.isSecure(), "") : gdRes.digits);
                    // The flow listener receives the digits before the terminate digit is cut off.
                    fsm.getFlowListener().onUserInput(IvrFlowListener.UserInputType.DTMF, tdigits, 1);
                    fsm.getFlowListener().onInputResultType(gdRes.cause);
                    if (data.terminateDigit != null && data.terminateDigit.length() == 1) {
                        String secureString = SecureValue.extract(tdigits);
                        // Everything from the first terminate digit on is dropped. With terminator
                        // "#", input "12#34" becomes "12" and input "#" becomes empty.
                        int tidx = secureString.indexOf(data.terminateDigit);
                        if (tidx >= 0) {
                            tdigits = SecureValue.create(tdigits.isSecure(), secureString.substring(0, tidx));
                        }
                    }

                    logger.info("Digits entered: " + tdigits + "(GetDigits returned: " + gdRes.digits + ")");
                    // Empty input clears the target variable to null and fails with NO_USER_INPUT.
                    if (tdigits.isEmpty()) {
                        try {
                            fsm.getVariables().setValue(data.targetVariableName, null);
                        } catch (VariableException e1) {
                            throw CompletableFutureUtil.wrap(e1);
                        }
                        throw new IvrExecutionException(IvrModuleSystemError.NO_USER_INPUT);
                    }
                    try {
                        // The target's declared type picks the conversion. Any exception from the
                        // type lookup or the parsing is logged and reported as INVALID_USER_INPUT.
                        Type type = fsm.getVariables().getType(data.targetVariableName);
                        parseInput(fsm.getVariables(),
                                type,
                                data.targetVariableName,
                                tdigits, fsm.getNumberFormat().isE164());
                    } catch (Exception e1) {
                        fsm.getLogger().info("Error while parsing user input", e1);
                        throw new IvrExecutionException(IvrModuleSystemError.INVALID_USER_INPUT);
                    }

                    VariableUtils.debugDumpVariables(fsm.getVariables());
                    return new Branch(null, getModule().getDescendant());
                });
    }

    /**
     * DATE and TIME use the module format, and NUMERIC and the currency types go through
     * parseCurrency. Every other type stores the digits as given, with a "+" added for CRM phone
     * variables under E.164, and a null input clears the variable.
     */
    private void parseInput(Variables variables, Type type, String varName, SecureValue input, boolean isE164) throws Exception {
        switch (type) {
            case DATE:
                DateValue dv = parseDate(input, getModule().getData().format);
                variables.setValue(varName, dv);
                break;
            case TIME:
                TimeValue tv = parseTime(input, getModule().getData().format);
                variables.setValue(varName, tv);
                break;
            case NUMERIC:
            case CURRENCY:
            case CURRENCY_EURO:
            case CURRENCY_POUND:
                Value cv = parseCurrency(input, getModule().getData().format, type);
                variables.setValue(varName, cv);
                break;
            default:
                if (input != null) {
                    variables.setFromSecureValue(varName, addPlusForValueOfPhoneType(input, variables.getVariable(varName), isE164));
                } else {
                    variables.setValue(varName, null);
                }
        }
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }

    // Prefixes "+" to input stored into a CRM phone variable when E.164 numbering is on
    private static SecureValue addPlusForValueOfPhoneType(SecureValue input, Variable var, boolean isE164) {
        // The input's secure flag is kept, so "12345" becomes "+12345". Any other variable type,
        // or E.164 turned off, returns the input unchanged.
        if (isE164
                && var != null
                && var instanceof CrmDataTypeVariable
                && ((CrmDataTypeVariable) var).getCrmDataType() == CRMFieldDataType.PHONE)
            return SecureValue.create(SecureValue.isSecure(input), "+" + SecureValue.extract(input));
        return input;
    }

    // Static methods for formatting.
    private static DateValue parseDate(SecureValue input, String format) throws Exception {
        // The conversion only swaps letters one for one, so the length check below matches the
        // module's format. With an 8-character format, 7 or 9 digits throw before parsing.
        format = five9DateFormatToJava(format);
        // The input must have exactly the length of the format.
        String input2 = input.getValue();
        if (input2.length() != format.length())
            throw new Exception("Incorrect input:" + input + "; " + format + " expected");

        // Non-lenient parsing rejects out-of-range fields, a day of 32 for instance, instead of
        // rolling them over. The thrown ParseException becomes INVALID_USER_INPUT in the caller.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance();
        sdf.applyPattern(format);
        sdf.setLenient(false);

        Date date = sdf.parse(input2);

        // The parsed date is placed into a Calendar in the default time zone and wrapped in a
        // DateValue with the input's secure flag.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new DateValue(input.isSecure(), calendar);
    }

    private static TimeValue parseTime(SecureValue input, String format) throws Exception {
        // For HHMMP the fifth digit selects AM ('2') or PM ('7').
        String pinput = input.getValue();
        if (format.equals("HHMMP")) {
            if (pinput.length() != format.length())
                throw new Exception("Incorrect input:" + input + "; HHMMP expected");
            // Worked example: "08302" becomes "0830AM" and parses to hour 8, minute 30, while
            // "08307" becomes "0830PM" and gives hour 20.
            if (pinput.charAt(4) == '2') {
                pinput = pinput.substring(0, 4) + "AM";
            } else if (pinput.charAt(4) == '7') {
                pinput = pinput.substring(0, 4) + "PM";
            } else {
                throw new Exception("Incorrect am-pm character. Input:" + input);
            }

        }
        // Only the exact format "HHMM" is read as 24-hour "HHmm". Every other format, including
        // HHMMP after the AM/PM rewrite, is parsed as "hhmma".
        format = five9TimeFormatToJava(format);
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getTimeInstance();
        sdf.applyPattern(format);
        sdf.setLenient(false);
        Date date = sdf.parse(pinput);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Only the hour of day (0 to 23) and the minute are kept from the parsed time.
        return new TimeValue(input.isSecure(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    private static Value parseCurrency(SecureValue input, String format, Type type) throws Exception {
        // Repeats the type check of parseInput, so a call with any other type fails with
        // IllegalArgumentException.
        if (type != Type.CURRENCY && type != Type.NUMERIC && type != Type.CURRENCY_EURO && type != Type.CURRENCY_POUND) {
            throw new IllegalArgumentException("Can parse only NUMERIC or CURRENCIES variable in this function, and not " + type);
        }

        Value value;
        if (format.equals("$...$CC") || format.equals("€...€CC") || format.equals("P...Ppp")) {
            // The last two digits are the fractional part; the decimal point is inserted before them.
            // The length is not validated.
            String acceptableForm = input.getValue().substring(0, input.getValue().length() - 2) + '.' + input.getValue().substring(input.getValue().length() - 2, input.getValue().length());
            // For example, "12345" under "$...$CC" becomes "123.45", which is then assigned into
            // an empty value of the target type.
            value = type.createEmptyValue().assign(input.isSecure(), acceptableForm);
        } else if (format.equals("$...$") || format.equals("€...€") || format.equals("P...P")) {
            // If no decimals, the string is returned unchanged.
            value = type.createEmptyValue().assign(input.isSecure(), input.getValue());
        } else { // Unexpected
            // Any other format string fails here, and the digit stage reports it as
            // INVALID_USER_INPUT.
            throw new Exception("Incorrect format string " + format);
        }

        return value;
    }

    // Converts format from Five9 to Java
    // (for dates only)
    private static String five9DateFormatToJava(String five9format) {
        // For example, "MMDDYYYY" becomes "MMddyyyy". In SimpleDateFormat, uppercase Y means week
        // year and D means day in year, so the lowercase forms are needed.
        String javaFormat = five9format.replace('Y', 'y');
        javaFormat = javaFormat.replace('D', 'd');
        //the other symbols are the same in java and five9 formats
        return javaFormat;
    }

    private static String five9TimeFormatToJava(String five9format) {
        if (five9format.equals("HHMM")) {
            return "HHmm";
        } else {
            return "hhmma";
        }

    }
}
