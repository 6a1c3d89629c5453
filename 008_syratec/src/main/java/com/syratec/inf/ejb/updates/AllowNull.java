/*
 * Two-valued enum, YES or NO, with no fields or behaviour.
 */
package com.syratec.inf.ejb.updates;

public enum AllowNull {
    YES,
    NO
}
