/*
 * Joins the extended admin operations and report repository access in one interface.
 */
package com.syratec.cc.interfaces;

public interface CCOverallAdminSession extends CCExtendedAdminSession, CCReportSession{}
