/*
 * Maps logical column kinds to MySQL type text in two forms: a full definition and a short base
 * type name without length or binary attribute. Constants built with one argument use the same
 * text for both.
 */
package com.syratec.inf.ejb.updates;

public enum ColType
{
    BYTE("tinyint"),
    SHORT("smallint"),
    SHORT_UNSIGNED("smallint unsigned", "smallint unsigned"),
    INT("int"),
    TIMESTAMP("timestamp"),
    LONG("bigint"),
    DOUBLE("double"),
    /**
     * FLOAT and DOUBLE share the same double type, and BOOLEAN shares tinyint with BYTE, so their
     * type text cannot tell these pairs apart.
     */
    FLOAT("double"),
    BOOLEAN("tinyint"),
    MEDIUMTEXT("mediumtext binary", "mediumtext"),
    CHAR("char(1) binary", "char"),
    STRING_20("varchar(20) binary", "varchar"),
    STRING_45("varchar(45) binary", "varchar"),
    STRING_64("varchar(64) binary", "varchar"),
    STRING_80("varchar(80) binary", "varchar"),
    STRING_128("varchar(128) binary", "varchar"),
    STRING_250("varchar(250) binary", "varchar"),
    STRING_255("varchar(255) binary", "varchar"),
    STRING_1024("varchar(1024) binary", "varchar"),
    STRING_10240("varchar(10240) binary", "varchar"),
    NUMERIC_4_1("numeric(4,1)"),
    BLOB("blob"),
    MEDIUMBLOB("mediumblob"),
    TEXT("text"),
    STRING_256_NON_BINARY("varchar(256)", "varchar"),
    ;

    private final String mysqlType;
    /**
     * Short form, e.g. STRING_45 gives varchar. ColumnUpdater stores this as the column type it
     * passes to its checks.
     */
    private final String shortMySqlType;

    ColType(String mysqlType)
    {
        this(mysqlType, mysqlType);
    }

    ColType(String mysqlType, String shortMySqlType)
    {
        this.mysqlType = mysqlType;
        this.shortMySqlType = shortMySqlType;
    }

    public String getMysqlType()
    {
        return mysqlType;
    }

    public String getShortMySqlType()
    {
        return shortMySqlType;
    }
}
