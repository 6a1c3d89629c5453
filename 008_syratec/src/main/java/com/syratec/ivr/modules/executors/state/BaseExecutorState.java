/*
 * Records one IVR module's run: its name and concrete module class name, taken when the state is
 * built, whether it ended through an exception, and the error text. Lombok @Data supplies
 * accessors, equals, hashCode and toString, and each setter carries @DebugState. The listener is
 * excluded from equality, so two states compare by their recorded data alone. Only @Expose fields
 * appear when Gson is configured to skip unexposed fields, so the listener is not serialised. A
 * failure is recorded through exceptionally, which turns the throwable into readable text via
 * translateError.
 */
package com.syratec.ivr.modules.executors.state;

import com.syratec.aop.DebugState;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.LimitExceededException;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleVisitor;
import com.google.gson.annotations.Expose;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Data
public class BaseExecutorState {

    @Getter
    @Setter(onMethod = @__(@DebugState))
    @EqualsAndHashCode.Exclude
    private ExecutorStateUpdateListener stateUpdateListener;

    @Setter(onMethod = @__(@DebugState))
    @Expose
    private String moduleName;
    @Setter(onMethod = @__(@DebugState))
    @Expose
    private String moduleType;
    @Setter(onMethod = @__(@DebugState))
    @Expose
    private boolean exceptionExit;
    @Setter(onMethod = @__(@DebugState))
    @Expose
    private String error;

    /**
     * Package-private, so only this package, such as ExecutorStateFactory, can create states; a
     * null module throws NullPointerException at getModuleName.
     */
    BaseExecutorState(ExecutorStateUpdateListener listener, Module module) {
        this.stateUpdateListener = listener;
        this.moduleName = module.getModuleName();
        this.moduleType = module.getClass().getSimpleName();
    }

    public void accept(ModuleVisitor visitor) {
    }

    /**
     * Sets the flag on every call but keeps the first error text, so a later throwable cannot
     * overwrite it; the fields are written directly, not through the annotated setters.
     */
    public void exceptionally(Throwable ex) {
        exceptionExit = true;
        if (error == null)
            error = translateError(ex);
    }

    private static String translateError(Throwable ex) {
        String result;
        // Limit exceptions are tested first and get fixed text. Any other failure falls back to
        // its message, or to its class simple name when the message is null, so a bare
        // NullPointerException yields NullPointerException.
        if (ex instanceof LimitExceededException)
            result = translateLimitException((LimitExceededException) ex);
        else if (ex instanceof IvrExecutionException)
            result = ((IvrExecutionException) ex).getIvrModuleError().getDescription();
        else
            result = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName();

        return result;
    }

    private static String translateLimitException(LimitExceededException ex) {
        switch (ex.getLimitType()) {
            case MAX_TIME:
                return "Max time in IVR has been reached";
            case MAX_DEPTH:
                return "Max number of subscripts has been reached";
            case MAX_ENTRANCE:
                return "Max number of entering to module has been reached";
            // An unknown limit type throws out of exceptionally after exceptionExit is already
            // true, which leaves error null.
            default:
                throw new IllegalArgumentException("Unsupported limit type:" + ex.getLimitType());
        }
    }

}
