package com.syratec.ivr.backup;

import com.syratec.cc.ownership.ObjectWritePermissionChecker;
import com.syratec.inf.interfaces.IvrRestoreCallback;

/**
 * Provides the import function.
 */
public interface IvrRestoreManager {

    /**
     * This method imports the archive: script, its descendants and prompts.
     * 
     * @param callback
     *            the clusterCallback
     * @param name
     *            the name of script
     * @param canRestore
     *            the object write permission checker which checks user's authorization to write an object
     * @return the callback implementation with imported archive
     * @throws IvrRestoreException
     *             the general import exception
     */
    IvrRestoreCallback restore(String name, String callback, ObjectWritePermissionChecker canRestore)
            throws IvrRestoreException;
}
