/*
 * Keeps the client-common build version string in one private field and returns it through a
 * static getter.
 */
package com.syratec.cc;

public class ClientCommonVersion {

    
    private static String BUILD_CLIENT_COMMON="130.300.0";
    
    public static String getVersion(){
        return BUILD_CLIENT_COMMON;
    }
    
}
