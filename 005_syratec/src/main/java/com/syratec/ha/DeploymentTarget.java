/*
 * Side of a primary/backup pair that an operation moves toward, with an unknown fallback.
 */
package com.syratec.ha;

public enum DeploymentTarget {
    UNKNOWN_DEPLOYMENT_TARGET, PRIMARY, BACKUP }
