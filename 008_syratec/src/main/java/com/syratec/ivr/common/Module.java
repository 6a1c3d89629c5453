package com.syratec.ivr.common;

import com.syratec.ivr.modules.data.ModuleData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * One step of an IVR script. A module has a unique id, a name shown to the script author, a place
 * on the editor canvas, the module the flow goes on to and, for modules that can fail, the module
 * taken on an error. The links are kept both ways: a module knows the modules that lead to it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Module implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlID
    @XmlAttribute
    protected String moduleId = UUID.randomUUID().toString();

    @XmlElement
    protected String moduleName;

    @XmlElement
    protected int locationX;

    @XmlElement
    protected int locationY;

    @XmlElement
    protected IVRScriptBranchType branchType = IVRScriptBranchType.MAIN;

    @XmlIDREF
    @XmlElement
    protected Module descendant;

    @XmlIDREF
    @XmlElement
    protected Module exceptionalDescendant;

    /**
     * The reverse of the links: every module with a plain or error branch leading here, each
     * listed at most once. Change it only through linkTo and unlinkIfUnused, which keep it in step
     * with the branches.
     */
    @XmlIDREF
    @XmlElementWrapper
    @XmlElement(name = "ascendant")
    protected List<Module> ascendants = new ArrayList<Module>();

    /**
     * Transient keeps the owning script out of both Java serialization and the XML. A module read
     * back has a null script until setScript is called.
     */
    protected transient IVRScript script;

    public abstract void accept(ModuleVisitor visitor);

    /**
     * The settings of this module, or null for a module that has none (the start modules).
     */
    public abstract ModuleData getData();

    public String getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * The name and the id, for log lines: names can repeat across scripts, ids cannot.
     */
    public String getModuleLogName() {
        return moduleName + " (" + moduleId + ")";
    }

    public int getLocationX() {
        return locationX;
    }

    public void setLocationX(int locationX) {
        this.locationX = locationX;
    }

    public int getLocationY() {
        return locationY;
    }

    public void setLocationY(int locationY) {
        this.locationY = locationY;
    }

    public IVRScriptBranchType getBranchType() {
        return branchType;
    }

    public void setBranchType(IVRScriptBranchType branchType) {
        this.branchType = branchType;
    }

    public IVRScript getScript() {
        return script;
    }

    public void setScript(IVRScript script) {
        this.script = script;
    }

    /**
     * Whether an error in this module may lead to a module of its own; a module that cannot fail
     * has no such branch.
     */
    public boolean canHaveExceptionalBranch() {
        return false;
    }

    /**
     * Takes the name, place and branch of another module; the links and the id stay this module's
     * own.
     */
    public void copyProperties(Module module) {
        this.moduleName = module.moduleName;
        this.locationX = module.locationX;
        this.locationY = module.locationY;
        this.branchType = module.branchType;
    }

    public Module getDescendant() {
        return descendant;
    }

    /**
     * Points the plain way on at the given module (null unlinks it), keeping the other module's
     * list of ascendants in step.
     */
    public void setDescendant(Module module) {
        // The new link is stored before the old one is checked, so this module stays among the old
        // module's ascendants while another of its branches still leads there. Example: the plain
        // and error branches both lead to B; setDescendant(C) leaves this module listed under B.
        // Setting the same module again changes nothing.
        Module old = descendant;
        descendant = module;
        unlinkIfUnused(old);
        linkTo(module);
    }

    public Module getExceptionalDescendant() {
        return exceptionalDescendant;
    }

    /**
     * Same order as setDescendant. canHaveExceptionalBranch is not checked here, only by
     * validateModuleConnections.
     */
    public void setExceptionalDescendant(Module module) {
        Module old = exceptionalDescendant;
        exceptionalDescendant = module;
        unlinkIfUnused(old);
        linkTo(module);
    }

    /**
     * The error branch does not count.
     */
    public boolean hasDescendants() {
        return !getDescendants().isEmpty();
    }

    /**
     * Every module this one leads to on a normal exit, each once, in branch order. The module
     * taken on an error is not among them.
     */
    public Collection<Module> getDescendants() {
        // Only the plain branch is returned here; getAllLinkedDescendants adds the error branch.
        Collection<Module> result = new ArrayList<Module>();
        if (descendant != null) {
            result.add(descendant);
        }
        return result;
    }

    /**
     * A copy of the modules that lead to this one, so the caller may change links while walking
     * it.
     */
    public List<Module> getAscendants() {
        return new ArrayList<Module>(ascendants);
    }

    /**
     * Drops every link from this module to the given one.
     */
    public void removeDescendant(Module module) {
        if (descendant == module) {
            descendant = null;
        }
        if (exceptionalDescendant == module) {
            exceptionalDescendant = null;
        }
        // With both fields cleared, this module leaves the other module's ascendants unless
        // getDescendants still returns it.
        unlinkIfUnused(module);
    }

    /**
     * Cuts the module out of the flow: it leads nowhere and nothing leads to it.
     */
    public void removeAllConnections() {
        // removeDescendant changes the links, so the loop walks a copy of them.
        for (Module m : new ArrayList<Module>(getAllLinkedDescendants())) {
            removeDescendant(m);
        }
        // Each call removes asc from this module's ascendants, which is why the loop walks the
        // copy that getAscendants returns.
        for (Module asc : getAscendants()) {
            asc.removeDescendant(this);
        }
        // Drops any entry the loop left, so afterwards no module is listed as leading here.
        ascendants.clear();
    }

    /**
     * Reports a link this module must not have: an error branch on a module that cannot fail.
     */
    public void validateModuleConnections(ScriptException se) {
        if (exceptionalDescendant != null && !canHaveExceptionalBranch()) {
            se.addProblem(new ModuleConnectionException(moduleName, "module cannot have an exceptional branch"));
        }
    }

    public boolean isVariableInUseByModule(String variableName) {
        ModuleData data = getData();
        // A module with no settings uses nothing.
        return data != null && data.getVariablesInUse().contains(variableName);
    }

    public boolean isFunctionInUseByModule(String functionId) {
        ModuleData data = getData();
        return data != null && data.isFunctionInUse(functionId);
    }

    /**
     * Whether this module reads the results of the given one (an iterator or an update over the
     * records another module fetched).
     */
    public boolean isModuleUsingModule(Module used) {
        ModuleData data = getData();
        return data != null && data.isModuleInUse(used);
    }

    public boolean isMultiLanguagePromptUsed(String promptId) {
        ModuleData data = getData();
        return data != null && data.isMultiLanguagePromptUsed(promptId);
    }

    public boolean isMultiLanguageMenuUsed(String promptId) {
        ModuleData data = getData();
        return data != null && data.isMultiLanguageMenuUsed(promptId);
    }

    /**
     * Whether a transfer module of this kind may keep the caller queued for less than the given
     * time; modules that do not queue never do.
     */
    public boolean isQueueTimeLessThan(int timeMs) {
        return false;
    }

    /**
     * The modules linked from this one, including the error branch.
     */
    protected Collection<Module> getAllLinkedDescendants() {
        // A set, so an error branch to a module already on a plain branch appears once. Insertion
        // order keeps the plain branches first.
        Collection<Module> result = new LinkedHashSet<Module>(getDescendants());
        if (exceptionalDescendant != null) {
            result.add(exceptionalDescendant);
        }
        return result;
    }

    /**
     * Registers this module as an ascendant of the given one.
     */
    protected void linkTo(Module module) {
        // Each ascendant is listed once, however many of its branches lead to the same module.
        if (module != null && !module.ascendants.contains(this)) {
            module.ascendants.add(this);
        }
    }

    /**
     * Removes this module from the ascendants of the given one once no link of this module leads
     * there any more.
     */
    protected void unlinkIfUnused(Module module) {
        // Called after a branch has changed, so the check sees the links as they now are.
        if (module != null && !getAllLinkedDescendants().contains(module)) {
            module.ascendants.remove(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + moduleName + ", id=" + moduleId + "}";
    }

    /**
     * A module is linked in a way its kind does not allow.
     */
    public static class ModuleConnectionException extends Exception {

        private static final long serialVersionUID = 1L;

        private final String moduleName;

        public ModuleConnectionException(String moduleName, String message) {
            super("Module " + moduleName + ": " + message);
            this.moduleName = moduleName;
        }

        public String getModuleName() {
            return moduleName;
        }
    }
}
