/*
 * Declares a public class that has no fields or methods.
 */
package com.syratec.inf.maintenance.resources;

public class ResourceManager {

}
