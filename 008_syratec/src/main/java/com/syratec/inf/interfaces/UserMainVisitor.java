/*
 * Dispatches on the two user detail DTO kinds, returning a T for each.
 */
package com.syratec.inf.interfaces;

public interface UserMainVisitor<T> {
	T visitRegular(RegularUserDetailsDto visitor);
	T visitSystem(SystemUserDetailsDto visitor);
}
