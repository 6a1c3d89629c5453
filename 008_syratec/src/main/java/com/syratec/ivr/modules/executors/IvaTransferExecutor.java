/*
 * Runs an IVR module that hands the current voice call or chat to a virtual agent project and
 * resumes the flow when the agent returns. processAsync first builds a Context that reads the
 * outgoing user data and auth profile variables, then picks a Processor by media type. The voice
 * Processor asks the session's call to transfer to the agent and completes a future from its
 * callback, while the chat Processor sends a visual module and waits for the next visual input.
 * That future is bounded by the module's max time in minutes. handleTransferResult, run on the
 * FSM's executor service, turns a failure or an error Result into an exception, or writes the
 * returned data into the receive variable and branches to the module's descendant.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interaction.ModuleId;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.cc.interfaces.AiTransferParams;
import com.syratec.cc.interfaces.AiTransferResult;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CompletableFutureUtil;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.IvrModuleUserError;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.engine.voice.IvrVoiceSession;
import com.syratec.ivr.modules.IvaTransfer;
import com.syratec.ivr.modules.data.IvaTransferModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.variables.VariableException;
import com.syratec.util.Reference;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;

import lombok.Value;

public class IvaTransferExecutor extends AbstractModuleExecutorBase {

    public IvaTransferExecutor(IvaTransfer thirdPartyTransfer, IvrExecutor owner) {
        super(thirdPartyTransfer, owner);
    }

    @Override
    public IvaTransfer getModule() {
        return (IvaTransfer) module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) {
        final IvaTransferModuleData data = getModule().getData();
        // Variables are read here, eagerly, so a missing send-data variable or a blank auth
        // profile throws IvrExecutionException from processAsync itself rather than through the
        // returned future; createProcessor likewise throws directly for a media type other than
        // voice or chat.
        final Context ctx = new Context(fsm, data);
        final Processor processor = createProcessor(ctx, this, fsm);

        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("transferring current call to IVA project: " + data.getProjectName()
                    + ", provider: " + data.getProvider() + ", send data flag: " + data.isSendData() + ", receive data flag: "
                    + data.isReceiveData() + ", user data: " + ctx.userDataToSend);
        }

        // With no dispo configured the fallback value is used; the disposition is stored on the
        // FSM before the transfer starts, so it stays set even when the transfer later fails.
        long disposition = (data.dispo == null ? -23 : data.dispo.getId());

        fsm.setLastDisposition(disposition);
        // getMaxTime is taken as minutes here and also passed unchanged into the voice transfer
        // params.
        return transferAndReturnAsync(processor, fsm, data.getMaxTime());
    }

    private CompletableFuture<Branch> transferAndReturnAsync(Processor processor, IvrFSM fsm, long timeout) {
        // handleAsync sees either a Result or a throwable; a timeout from the timer is told apart
        // in handleTransferResult by unwrapping to TimeoutException, and any other failure becomes
        // FAILED_MAKE_IVA_CALL.
        return CompletableFutureUtil.withinTimeout(processor.transfer(), timeout, TimeUnit.MINUTES, fsm.getTaskScheduler())
                .handleAsync((result, thr) -> {
                    if (fsm.getLogger().isDebugEnabled()) {
                        fsm.getLogger().debug("IVA return: " + result + ", thr = " + thr);
                    }

                    try {
                        return handleTransferResult(fsm, result, thr);
                    } catch (Exception e) {
                        // The handler cannot throw checked exceptions, so the
                        // IvrExecutionException or CallerDisconnectedException is wrapped, and the
                        // returned future completes exceptionally with it as cause.
                        throw new CompletionException(e);
                    }
                }, fsm.getExecutorService());
    }

    /**
     * The throwable is checked first, then the Result. Example: a voice AI_DISCONNECTED result
     * with data "x" becomes Result.ok("x"), "x" is stored in the receive variable when enabled,
     * and the descendant is returned; a MAX_AI_DURATION result carries TIMEOUT_IVA_CALL and is
     * rethrown in the else branch.
     */
    private Branch handleTransferResult(IvrFSM fsm, Result result, Throwable thr) throws Exception {
        if (thr != null) {
            if (CompletableFutureUtil.unwrap(thr) instanceof TimeoutException) {
                throw new IvrExecutionException(IvrModuleSystemError.TIMEOUT_IVA_CALL);
            } else {
                throw new IvrExecutionException(IvrModuleSystemError.FAILED_MAKE_IVA_CALL);
            }
        }

        if (result.isSuccess()) {
            // The return value is assigned before the descendant check, so the variable is set
            // even if IVA_DESCENDANT_NOT_DEFINED is then thrown.
            assignReturnValue(fsm, result.getData());
            if (module.hasDescendants()) {
                return new Branch(module.getDescendant());
            } else {
                throw new IvrExecutionException(IvrModuleSystemError.IVA_DESCENDANT_NOT_DEFINED);
            }
        } else {
            throw result.getException();
        }
    }

    private AiTransferParams createVoiceTransferParams(Context ctx) {
        final IvaTransferModuleData data = getModule().getData();
        // userDataToSend is null when the send-data flag is off.
        return new AiTransferParams(data.getProvider(), getModule().getModuleName(),
                data.getProjectName(), data.getMaxTime(), ctx.userDataToSend);
    }

    /**
     * Starts from the module's request variables and overlays the send-data and auth profile
     * variables, so a request variable with the same name is replaced by the Context value.
     */
    private VisualIvrModule createChatTransferParams(Context ctx, IvrFSM fsm) {
        final IvaTransferModuleData data = getModule().getData();
        final ModuleId moduleId = new ModuleId(getModule().getModuleId(), fsm.getIvrExecutor().getId());
        final Map<VariableId, String> vars = getRequestVars(fsm);
        if (data.isSendData()) {
            vars.put(new VariableId(data.getSendDataVariable()), ctx.userDataToSend);
        }
        if (data.getAuthProfileHolder() != null && data.getAuthProfileHolder().isVarSelected()) {
            vars.put(new VariableId(data.getAuthProfileHolder().getVariableName()), ctx.authProfileName);
        }
        return new VisualIvrModule(moduleId, vars, fsm.getMark());
    }

    /**
     * Holds values read once per processAsync call; the suppliers given to the processors capture
     * it, so params built later when transfer() runs use these values.
     */
    private class Context {
        private final String userDataToSend;
        private final String authProfileName; //used by chat transfer

        Context(IvrFSM fsm, IvaTransferModuleData data) {
            userDataToSend = initUserDataToSend(fsm, data);
            authProfileName = initAuthProfileName(fsm, data);
        }
    }

    /**
     * Returns null when sending is off. When it is on, a null variable name and a failed read both
     * raise FAILED_TO_GET_DATA_TO_SEND_TO_IVA; an empty value is accepted, unlike the auth profile
     * check.
     */
    private String initUserDataToSend(IvrFSM fsm, IvaTransferModuleData data) {
        if (data.isSendData()) {
            final String userDataVariable = data.getSendDataVariable();
            if (userDataVariable == null) {
                fsm.getLogger().debug("Variable for user data is null");
                throw new IvrExecutionException(IvrModuleSystemError.FAILED_TO_GET_DATA_TO_SEND_TO_IVA);
            } else {
                try {
                    return getVariableValue(fsm, userDataVariable);
                } catch (VariableException e) {
                    fsm.getLogger().debug("Can't get value of user data variable", e);
                    throw new IvrExecutionException(IvrModuleSystemError.FAILED_TO_GET_DATA_TO_SEND_TO_IVA);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Read only when an auth profile holder exists and selects a variable; a read failure and a
     * blank value both raise AUTH_PROFILE_NOT_FOUND, and in every other case the result is null.
     */
    private String initAuthProfileName(IvrFSM fsm, IvaTransferModuleData data) {
        String authProfileName = null;
        if (data.getAuthProfileHolder() != null && data.getAuthProfileHolder().isVarSelected()) {
            try {
                authProfileName = getVariableValue(fsm, data.getAuthProfileHolder().getVariableName());
            } catch (VariableException e) {
                fsm.getLogger().debug("Can't get value of auth profile", e);
                throw new IvrExecutionException(IvrModuleSystemError.AUTH_PROFILE_NOT_FOUND);
            }

            if (StrUtils.isBlank(authProfileName)) {
                throw new IvrExecutionException(IvrModuleSystemError.AUTH_PROFILE_NOT_FOUND);
            }
        }
        return authProfileName;
    }

    /**
     * Does nothing when receiving is off; otherwise a missing variable name or any exception while
     * setting it becomes VARIABLE_ERROR, and a null returnValue is passed on as is.
     */
    private void assignReturnValue(IvrFSM fsm, String returnValue) {
        final IvaTransferModuleData data = getModule().getData();
        if (!data.isReceiveData()) {
            return;
        }

        if (data.getReceiveDataVariable() == null) {
            fsm.getLogger().warn("Variable to assign return value is null");
            throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_ERROR);
        } else {
            try {
                setVariableValue(fsm, data.getReceiveDataVariable(), returnValue);
            } catch (Exception e) {
                fsm.getLogger().warn("Failed to assign value to variable", e);
                throw new IvrExecutionException(IvrModuleSystemError.VARIABLE_ERROR);
            }
        }
    }

    /**
     * Package-private so tests can substitute variable access and visual waiting.
     */
    @VisibleForTesting
    String getVariableValue(IvrFSM fsm, String variable) throws VariableException {
        return VariableUtils.getValueAsString(fsm.getVariables(), variable);
    }

    @VisibleForTesting
    void setVariableValue(IvrFSM fsm, String variable, String value) throws VariableException {
        VariableUtils.setFromString(fsm.getVariables(), variable, value);
    }

    @VisibleForTesting
    CompletableFuture<VisualIvrInput> waitForNextModule(IvrFSM fsm, VisualIvrModule visual) {
        return VisualExecUtils.waitForInputAsync(fsm, visual, false);
    }

    @VisibleForTesting
    Map<VariableId, String> getRequestVars(IvrFSM fsm) {
        return VisualExecUtils.getRequestVars(getModule(), fsm.getVariables());
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * One transfer per call; agent-side errors are mostly delivered inside the Result rather than
     * as exceptional completion.
     */
    private interface Processor {
        CompletableFuture<Result> transfer();
    }

    private static class VoiceProcessor implements Processor {
        private IvrVoiceSession session;
        private final Supplier<AiTransferParams> supplier;

        public VoiceProcessor(IvrFSM fsm, Supplier<AiTransferParams> supplier) {
            this.session = (IvrVoiceSession) fsm.getSession();
            this.supplier = supplier;
        }

        @Override
        public CompletableFuture<Result> transfer() {
            CompletableFuture<Result> resultFuture = new CompletableFuture<>();
            // The params supplier runs only now, and the future completes only when the call's
            // callback fires, which is why the caller wraps it in a timeout.
            session.getCall().transferToAi(aiResult -> resultFuture.complete(aiToResult(aiResult)), supplier.get());
            return resultFuture;
        }

        /**
         * AI_DISCONNECTED is the normal finish and carries the agent's data; MAX_AI_DURATION maps
         * to the same error as the outer timeout; a null result, null code or unlisted code throws
         * IllegalArgumentException inside the callback.
         */
        private Result aiToResult(AiTransferResult aiResult) {
            if (aiResult != null && aiResult.getResultCode() != null) {
                switch (aiResult.getResultCode()) {
                    case AI_DISCONNECTED:
                        return Result.ok(aiResult.getResultData());
                    case MAX_AI_DURATION:
                        return Result.exception(new IvrExecutionException(IvrModuleSystemError.TIMEOUT_IVA_CALL));
                    case AI_ERROR:
                        return Result.exception(new IvrExecutionException(IvrModuleSystemError.FAILED_MAKE_IVA_CALL));
                    case CALLER_DISCONNECTED:
                        return Result.exception(new CallerDisconnectedException());
                    default:
                        throw new IllegalArgumentException("Unknown AiTransferResult: " + aiResult.getResultCode());
                }
            } else {
                throw new IllegalArgumentException("invalid AiTransferResult: " + aiResult);
            }
        }
    }

    /**
     * Chat path: the visual module built by the supplier is sent, and the next visual input ends
     * the transfer.
     */
    private static class ChatProcessor implements Processor {

        private final IvaTransferExecutor executor;
        private final IvrFSM fsm;
        private final Supplier<VisualIvrModule> supplier;

        public ChatProcessor(IvaTransferExecutor executor, IvrFSM fsm, Supplier<VisualIvrModule> supplier) {
            this.executor = executor;
            this.fsm = fsm;
            this.supplier = supplier;
        }

        @Override
        public CompletableFuture<Result> transfer() {
            IvaTransferModuleData data = executor.getModule().getData();
            return executor.waitForNextModule(fsm, supplier.get())
                    .thenApply(input -> {
                        if (input.isSuccess()) {
                            // Returned data is only looked up when receiving is enabled and a
                            // variable is named; otherwise Result.ok(null) is produced and
                            // assignReturnValue ignores it.
                            String returnData = data.isReceiveData()
                                    && data.getReceiveDataVariable() != null
                                    ? getReturnedData(data, input) : null;
                            return Result.ok(returnData);
                        } else {
                            // A failed input carries a user error code, which is wrapped as a user
                            // error instead of a system error.
                            return Result.exception(new IvrExecutionException(new IvrModuleUserError(input.getUserErrorCode())));
                        }
                    });
        }

        /**
         * Scans every returned variable for the receive variable's name; Reference is needed
         * because the lambda cannot assign a local. If no key matches the result is null, and if
         * several do the last one visited wins.
         */
        private String getReturnedData(IvaTransferModuleData data, VisualIvrInput input) {
            Reference<String> returnData = new Reference<>(null);
            input.getVars().forEach((key, value) -> {
                if (data.getReceiveDataVariable().equals(key.getVarName())) {
                    returnData.set(value);
                }
            });
            return returnData.get();
        }
    }

    @VisibleForTesting
    static Processor createProcessor(Context ctx, IvaTransferExecutor executor, IvrFSM fsm) {
        if (fsm.getSession().getMediaType() == MediaType.VOICE) {
            return new VoiceProcessor(fsm, () -> executor.createVoiceTransferParams(ctx));
        } else if (fsm.getSession().getMediaType() == MediaType.CHAT) {
            return new ChatProcessor(executor, fsm, () -> executor.createChatTransferParams(ctx, fsm));
        } else {
            throw new IvrExecutionException(IvrModuleSystemError.NOT_APPLICABLE_MODULE,
                    "IVA Transfer available for voice only");
        }
    }

    /**
     * Holds either an exception or data: ok sets only data, exception sets only the exception, and
     * isSuccess tests for a null exception.
     */
    @Value
    private static final class Result {
        private final Exception exception;
        private final String data;

        public static Result ok(String data) {
            return new Result(null, data);
        }

        public static Result exception(Exception e) {
            return new Result(e, null);
        }

        boolean isSuccess() {
            return exception == null;
        }

        @Override
        public String toString() {
            // Used by the debug log in transferAndReturnAsync; for an IvrExecutionException only
            // the error code is shown.
            if (isSuccess()) {
                return "Success, return data = " + data;
            } else if (exception instanceof IvrExecutionException) {
                return "IvrException, code = " + ((IvrExecutionException) exception).getIvrModuleError().getErrorCode();
            } else if (exception instanceof CallerDisconnectedException) {
                return "Caller disconnected";
            } else {
                return "Exception: " + exception;
            }
        }
    }
}
