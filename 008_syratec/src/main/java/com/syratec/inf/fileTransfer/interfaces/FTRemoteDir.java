/*
 * Describes a remote directory through a String array and redeclares equals for implementers.
 */
package com.syratec.inf.fileTransfer.interfaces;

public interface FTRemoteDir {

    public String[] getDirs();
    
    public boolean equals(Object o);

}
