/*
 * Lists configuration object types; only one constant is defined.
 */
package com.syratec.cc.conf.interfaces;

public enum ConfigurationObjectTypes {
    EMAIL_UPLOADED_FILE
}
