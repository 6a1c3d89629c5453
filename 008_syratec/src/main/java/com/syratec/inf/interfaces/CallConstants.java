package com.syratec.inf.interfaces;

/**
 * Marks the classes that deal with calls and their types (see CallTypes for the type codes).
 */
public interface CallConstants {
}
