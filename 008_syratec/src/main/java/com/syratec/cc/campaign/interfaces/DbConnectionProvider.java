/*
 * Supplies a JDBC connection without taking any arguments.
 */
package com.syratec.cc.campaign.interfaces;

import java.sql.Connection;

public interface DbConnectionProvider {

   Connection getConnection();

}
