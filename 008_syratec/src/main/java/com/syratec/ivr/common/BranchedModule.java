package com.syratec.ivr.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.ejb.ObjectNotFoundException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A module that chooses between named ways out (IF/ELSE, the branches of a Case or a Menu, live
 * person or answering machine). The branches are kept in their order, which is the order a Case
 * tests them in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class BranchedModule extends Module {

    private static final long serialVersionUID = 1L;

    /**
     * The named branches of this module, by name, in order.
     */
    protected abstract Map<String, Branch> getBranches();

    /**
     * A copy of the branches for copyProperties: the same names and conditions, in the same order,
     * with no module linked yet.
     */
    protected static LinkedHashMap<String, Branch> copyBranches(Map<String, Branch> branches) {
        LinkedHashMap<String, Branch> copy = new LinkedHashMap<String, Branch>();
        for (Map.Entry<String, Branch> entry : branches.entrySet()) {
            Branch branch = new Branch(entry.getKey(), null);
            // The list is new but the Condition objects are the same ones, so changing a condition
            // in the copy changes it in the original.
            branch.conditions.addAll(entry.getValue().conditions);
            copy.put(entry.getKey(), branch);
        }
        return copy;
    }

    /**
     * Whether the module needs the named branch whatever it leads to; such a branch is never
     * dropped as unused.
     */
    protected boolean isRequiredBranch(String branchName) {
        return false;
    }

    /**
     * The named branch. A branch that was dropped because its module left the script falls back
     * to the plain way on when there is one.
     */
    public Branch getBranch(String branchName) throws ObjectNotFoundException {
        Branch branch = getBranches().get(branchName);
        if (branch != null) {
            return branch;
        }
        if (descendant != null) {
            // This branch is built on each call and never stored, so setting its module does not
            // change this module.
            return new Branch(branchName, descendant);
        }
        throw new ObjectNotFoundException("Branch '" + branchName + "' not found in module " + getModuleLogName());
    }

    public List<String> getBranchNames() {
        return new ArrayList<String>(getBranches().keySet());
    }

    /**
     * Adds or replaces a branch and links its module to this one.
     */
    public void setBranch(String branchName, Module module) {
        Branch old = getBranches().get(branchName);
        Module oldModule = old == null ? null : old.getDescendant();
        if (old != null) {
            old.setDescendant(module);
        } else {
            getBranches().put(branchName, new Branch(branchName, module));
        }
        // The old module is unlinked only after the branch points elsewhere; when module is the
        // same as the old one, the next line links it again.
        unlinkIfUnused(oldModule);
        linkTo(module);
    }

    /**
     * Drops every branch that leads nowhere, unless the module needs it.
     */
    public void removeUnusedBranches() {
        // Removal goes through the iterator, since removing from the map inside the loop would
        // throw ConcurrentModificationException.
        for (Iterator<Map.Entry<String, Branch>> it = getBranches().entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Branch> entry = it.next();
            if (entry.getValue().getDescendant() == null && !isRequiredBranch(entry.getKey())) {
                it.remove();
            }
        }
    }

    @Override
    public Collection<Module> getDescendants() {
        // A set so that a module reached by several branches is listed once, in order of its first
        // branch; the plain way on comes last.
        Collection<Module> result = new LinkedHashSet<Module>();
        for (Branch branch : getBranches().values()) {
            if (branch.getDescendant() != null) {
                result.add(branch.getDescendant());
            }
        }
        if (descendant != null) {
            result.add(descendant);
        }
        return new ArrayList<Module>(result);
    }

    @Override
    public void removeDescendant(Module module) {
        for (Branch branch : getBranches().values()) {
            if (branch.getDescendant() == module) {
                branch.setDescendant(null);
            }
        }
        super.removeDescendant(module);
    }
}
