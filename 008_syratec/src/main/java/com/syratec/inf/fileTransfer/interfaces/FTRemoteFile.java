/*
 * Describes a remote file by name, full name, path and FTRemoteDir.
 */
package com.syratec.inf.fileTransfer.interfaces;

public interface FTRemoteFile {

    public String getName();

    public String getFullName();
    
    public String getPath();

    public FTRemoteDir getDirectory();
    
}
