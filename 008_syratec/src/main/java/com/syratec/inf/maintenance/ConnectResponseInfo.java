/*
 * Immutable holder for the version string a peer reports in its connect response.
 */
package com.syratec.inf.maintenance;

public class ConnectResponseInfo {
    private final String version;

    public ConnectResponseInfo(String givenVersion) {
        version = givenVersion;
    }

    public String getVersion() {
        return version;
    }
    
}
