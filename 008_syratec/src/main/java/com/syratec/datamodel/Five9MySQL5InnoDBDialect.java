/*
 * A Hibernate MySQL InnoDB dialect that maps the JDBC BIT type to the tinyint column type.
 */
package com.syratec.datamodel;

import java.sql.Types;

import org.hibernate.dialect.MySQL5InnoDBDialect;

public class Five9MySQL5InnoDBDialect extends MySQL5InnoDBDialect {

    public Five9MySQL5InnoDBDialect() {
        super();
        registerColumnType(Types.BIT, "tinyint");
    }
}
