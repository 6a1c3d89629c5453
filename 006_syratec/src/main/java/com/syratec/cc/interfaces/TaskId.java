/*
 * Serializable key made of a task category number and a call session id, with Lombok-generated
 * getters, equals, hashCode and toString.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class TaskId implements Serializable {
	private final int taskCategory;
	private final String callSessionId;
}
