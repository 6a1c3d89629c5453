/*
 * Defines the two domain location values, Europe and North America.
 */
package com.syratec.cc.conf.util;

public enum DomainLocationType {
    EUROPE,
    NORTH_AMERICA
}
