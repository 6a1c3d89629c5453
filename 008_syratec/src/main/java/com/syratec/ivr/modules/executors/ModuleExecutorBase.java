package com.syratec.ivr.modules.executors;

import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.util.Pair;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

/**
 * Runs one module of a loaded script, and answers what the module refers to.
 */
public interface ModuleExecutorBase {

    Module getModule();

    /**
     * Runs the module for the call the machine handles.
     *
     * @return the branch to go on by; a null branch (or a branch leading nowhere) ends the script
     */
    CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception;

    /**
     * Each executor passes itself to the visitor, so the overload for its own class runs.
     */
    void accept(ExecutorVisitor visitor);

    /**
     * Whether the module refers to the object (a prompt, disposition, user, skill...).
     */
    boolean checkIsObjectInUse(NamedObject object);

    /**
     * Finds the objects the module refers to again and lists those that are gone; null when
     * nothing is missing.
     */
    Collection<Pair<String, ObjectType>> checkAndRestoreElements();

    /**
     * Whether a disposition or prompt the module uses lacks its data (e.g. a prompt file).
     */
    boolean haveObjectsMissingData();

    Collection<String> getNamesOfPromptsWithMissedData();

    /**
     * Whether the module transfers calls to the user.
     */
    boolean doesModuleUseUserForTransfer(Long userId);

    /**
     * The users the module transfers to that are not active agents.
     */
    Collection<Long> getUsersInactiveOrNotAgent();
}
