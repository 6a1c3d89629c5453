/*
 * Keeps the resource-common build version string in one private field and returns it through a
 * static getter.
 */
package com.syratec.cc;

public class ResourceCommonVersion {

    
    private static String BUILD_RESOURCE_COMMON="130.300.0";
    
    public static String getVersion(){
        return BUILD_RESOURCE_COMMON;
    }
    
    
 }
