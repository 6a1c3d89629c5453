/*
 * Shared base for module executors, answering questions about the module and the objects it
 * references. It reads the module's data for its disposition and compound prompts, and resolves
 * missing-data checks and names through the owning executor's object cache. Subclasses supply the
 * typed module, and override the transfer-user defaults, which report no users.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.media.CompoundPrompt;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public abstract class AbstractModuleExecutorBase implements ModuleExecutorBase {

  protected final IvrExecutor owner;
  protected final Module module;

  // lazily built result of toString()
  private String cachedString;

  public AbstractModuleExecutorBase(Module module, IvrExecutor owner) {
    this.module = module;
    this.owner = owner;
  }

  /**
   * Subclasses narrow this to their own module type by casting the stored module.
   */
  @Override
  public abstract Module getModule();

  @Override
  public boolean checkIsObjectInUse(NamedObject obj) {
    // Without data nothing can be referenced, so every object type answers false.
    if (module.getData() == null) return false;
    if (obj instanceof PDDispositionValue) {
      // Dispositions match by id against the module's single disposition; prompts are delegated to
      // each compound prompt, and call variables by full name. Any other type is not in use.
      if (module.getData().dispo != null && ((PDDispositionValue) obj).getId().equals(module.getData().dispo.getId())) {
        return true;
      }
    } else if (obj instanceof PromptValue) {
      for (CompoundPrompt compoundPrompt : module.getData().getPromptsUsedInModule()) {
        if (compoundPrompt.checkIsObjectInUse(obj)) return true;
      }
    } else if (obj instanceof CAVFullValue) {
      if (module.isVariableInUseByModule(((CAVFullValue) obj).getFullName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public Collection<Pair<String, ObjectType>> checkAndRestoreElements() {
    // Returns null rather than an empty collection when the module has no data.
    return module.getData() == null ?
            null :
            module.getData().restoreExternalObjects(owner.getObjectCache(), true);
  }

  @Override
  public boolean haveObjectsMissingData() {
    boolean result = false;
    if (module.getData() == null) return false;
    if (module.getData().dispo != null && module.getData().dispo.getId() != null) {
      // The compound assignment with | always evaluates its right side, so every disposition and
      // prompt id is queried even after one reports missing data.
      result |= owner.hasDispositionMissedData(module.getData().dispo.getId());
    }
    for (CompoundPrompt compoundPrompt : module.getData().getPromptsUsedInModule()) {
      for (Long promptId : compoundPrompt.getPromptIdsReferenced()) {
        result |= owner.hasPromptMissedData(promptId);
      }
    }
    return result;
  }

  @Override
  public Collection<String> getNamesOfPromptsWithMissedData() {
    ArrayList<String> prompts = new ArrayList<String>();
    // Each prompt id is checked separately, so a prompt referenced by two compound prompts is
    // listed twice.
    for (CompoundPrompt compoundPrompt : module.getData().getPromptsUsedInModule()) {
      for (Long promptId : compoundPrompt.getPromptIdsReferenced()) {
        if (owner.hasPromptMissedData(promptId)) {
          PromptValue promptValue = owner.getObjectCache().getPrompts().findById(promptId);
          // Missing-data prompts absent from the cache or without a name are left out of the list.
          if (promptValue != null && StrUtils.isNotEmpty(promptValue.getName())) {
            prompts.add(promptValue.getName());
          }
        }
      }
    }
    return prompts;
  }

  @Override
  public boolean doesModuleUseUserForTransfer(Long userId) {
    return false;
  }

  /**
   * A user must hold the Agent role before the active check runs; without it the result is false
   * whatever the status.
   */
  protected final boolean isUserActiveAndAgent(Long userId) {
    UserValue user = owner.getObjectCache().getUsers().findById(userId);
    if (user == null) return true; // a deleted user is treated as an active agent
    if (!CCUtils.userHasRole(user, "Agent")) {
      return false;
    }
    return CCUtils.isUserActive(user);
  }

  @Override
  public Collection<Long> getUsersInactiveOrNotAgent() {
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    // Built once, so later changes to the module's string form are not reflected.
    if (cachedString != null) return cachedString;
    cachedString = "Executor of: " + module;
    return cachedString;
  }

  public String toStringShort() {
    return "Executor of: " + module.getModuleLogName();
  }
}
