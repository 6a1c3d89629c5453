/*
 * Holds one replication-properties record as a serializable value: id, name, linked replication
 * server, control-database connection settings and credentials. Every setter also raises a
 * matching HasBeenSet flag, so a caller can tell a field that was assigned, even to null or 0,
 * from one never touched. The id doubles as the primary key: setId, setPrimaryKey and both filling
 * constructors keep pk equal to id. equals relies on the id plus every other field through
 * isIdentical, and toString masks the password.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class DBOdsReplPropsFullValue extends NamedValue implements Serializable, NamedIdObject<Long> {

    /**
     * Boxed, so a record can carry a null id; equals treats two set-but-null ids as matching.
     */
    private Long id;
    /**
     * Raised by every path that assigns id; hasIdentity returns it, and equals needs it true on
     * both sides.
     */
    private boolean idHasBeenSet = false;

    private String name;
    private boolean nameHasBeenSet = false;

    private DBServerReplLocal DBServerRepl;
    private boolean DBServerReplHasBeenSet = false;

    private String controldbHost;
    private boolean controldbHostHasBeenSet = false;

    /**
     * Primitive, so an unset port reads 0; use controldbPortHasBeenSet to tell that apart from an
     * assigned 0. The replicator id below behaves the same way.
     */
    private int controldbPort;
    private boolean controldbPortHasBeenSet = false;

    private String controldbDBName;
    private boolean controldbDBNameHasBeenSet = false;

    private int controldbReplicatorId;
    private boolean controldbReplicatorIdHasBeenSet = false;

    private String controldbUser;
    private boolean controldbUserHasBeenSet = false;

    private String controldbPassword;
    private boolean controldbPasswordHasBeenSet = false;

    /**
     * Mirror of id used by the primary-key accessors; each write to id or pk through the setters
     * writes the other as well.
     */
    private Long pk;

    /**
     * Leaves every flag false and id and pk null, so such an instance equals only itself until
     * setId or setPrimaryKey is called.
     */
    public DBOdsReplPropsFullValue() {
    }

    /**
     * Marks all nine fields as set, null arguments included, then copies id into pk.
     */
    public DBOdsReplPropsFullValue(Long id, String name, DBServerReplLocal DBServerRepl, String controldbHost, int controldbPort, String controldbDBName, int controldbReplicatorId, String controldbUser, String controldbPassword) {
        this.id = id;
        idHasBeenSet = true;
        this.name = name;
        nameHasBeenSet = true;
        this.DBServerRepl = DBServerRepl;
        DBServerReplHasBeenSet = true;
        this.controldbHost = controldbHost;
        controldbHostHasBeenSet = true;
        this.controldbPort = controldbPort;
        controldbPortHasBeenSet = true;
        this.controldbDBName = controldbDBName;
        controldbDBNameHasBeenSet = true;
        this.controldbReplicatorId = controldbReplicatorId;
        controldbReplicatorIdHasBeenSet = true;
        this.controldbUser = controldbUser;
        controldbUserHasBeenSet = true;
        this.controldbPassword = controldbPassword;
        controldbPasswordHasBeenSet = true;

        pk = getId();
    }

    /**
     * Copies field by field, so references such as DBServerRepl are shared with otherValue and not
     * cloned. Every flag is set to true whatever otherValue's flags were, so the copy always has
     * identity. A null otherValue throws NullPointerException on the first read.
     */
    public DBOdsReplPropsFullValue(DBOdsReplPropsFullValue otherValue) {
        this.id = otherValue.id;
        idHasBeenSet = true;
        this.name = otherValue.name;
        nameHasBeenSet = true;
        this.DBServerRepl = otherValue.DBServerRepl;
        DBServerReplHasBeenSet = true;
        this.controldbHost = otherValue.controldbHost;
        controldbHostHasBeenSet = true;
        this.controldbPort = otherValue.controldbPort;
        controldbPortHasBeenSet = true;
        this.controldbDBName = otherValue.controldbDBName;
        controldbDBNameHasBeenSet = true;
        this.controldbReplicatorId = otherValue.controldbReplicatorId;
        controldbReplicatorIdHasBeenSet = true;
        this.controldbUser = otherValue.controldbUser;
        controldbUserHasBeenSet = true;
        this.controldbPassword = otherValue.controldbPassword;
        controldbPasswordHasBeenSet = true;

        // pk is taken from this copy's id, not from otherValue.pk.
        pk = getId();
    }

    public Long getPrimaryKey() {
        return pk;
    }

    /**
     * Delegates to setId, which marks the id as set and assigns pk again, so both stay equal.
     * Example: setPrimaryKey(7L) leaves id 7, pk 7 and idHasBeenSet true.
     */
    public void setPrimaryKey(Long pk) {
        this.pk = pk;
        setId(pk);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
        idHasBeenSet = true;

        // Keeps pk in step with id; without it getPrimaryKey would return an old key after setId.
        pk = id;
    }

    public boolean idHasBeenSet() {
        return idHasBeenSet;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
        nameHasBeenSet = true;
    }

    public boolean nameHasBeenSet() {
        return nameHasBeenSet;
    }

    public DBServerReplLocal getDBServerRepl() {
        return DBServerRepl;
    }

    public void setDBServerRepl(DBServerReplLocal DBServerRepl) {
        this.DBServerRepl = DBServerRepl;
        DBServerReplHasBeenSet = true;
    }

    public boolean DBServerReplHasBeenSet() {
        return DBServerReplHasBeenSet;
    }

    public String getControldbHost() {
        return controldbHost;
    }

    public void setControldbHost(String controldbHost) {
        this.controldbHost = controldbHost;
        controldbHostHasBeenSet = true;
    }

    public boolean controldbHostHasBeenSet() {
        return controldbHostHasBeenSet;
    }

    public int getControldbPort() {
        return controldbPort;
    }

    public void setControldbPort(int controldbPort) {
        this.controldbPort = controldbPort;
        controldbPortHasBeenSet = true;
    }

    public boolean controldbPortHasBeenSet() {
        return controldbPortHasBeenSet;
    }

    public String getControldbDBName() {
        return controldbDBName;
    }

    public void setControldbDBName(String controldbDBName) {
        this.controldbDBName = controldbDBName;
        controldbDBNameHasBeenSet = true;
    }

    public boolean controldbDBNameHasBeenSet() {
        return controldbDBNameHasBeenSet;
    }

    public int getControldbReplicatorId() {
        return controldbReplicatorId;
    }

    public void setControldbReplicatorId(int controldbReplicatorId) {
        this.controldbReplicatorId = controldbReplicatorId;
        controldbReplicatorIdHasBeenSet = true;
    }

    public boolean controldbReplicatorIdHasBeenSet() {
        return controldbReplicatorIdHasBeenSet;
    }

    public String getControldbUser() {
        return controldbUser;
    }

    public void setControldbUser(String controldbUser) {
        this.controldbUser = controldbUser;
        controldbUserHasBeenSet = true;
    }

    public boolean controldbUserHasBeenSet() {
        return controldbUserHasBeenSet;
    }

    public String getControldbPassword() {
        return controldbPassword;
    }

    public void setControldbPassword(String controldbPassword) {
        this.controldbPassword = controldbPassword;
        controldbPasswordHasBeenSet = true;
    }

    public boolean controldbPasswordHasBeenSet() {
        return controldbPasswordHasBeenSet;
    }

    /**
     * The output shows controldbPassword only as a mask, so logging this object does not log the
     * password.
     */
    public String toString() {
        StringBuffer str = new StringBuffer("{");
        // Fields appear in declaration order separated by single spaces; a null password prints as
        // the text null, so the output still shows whether a password is stored.
        str.append("id=" + getId() + " " +
                "name=" + getName() + " " +
                "DBServerRepl=" + getDBServerRepl() + " " +
                "controldbHost=" + getControldbHost() + " " +
                "controldbPort=" + getControldbPort() + " " +
                "controldbDBName=" + getControldbDBName() + " " +
                "controldbReplicatorId=" + getControldbReplicatorId() + " " +
                "controldbUser=" + getControldbUser() + " " +
                "controldbPassword=" + (getControldbPassword() != null ? "****" : null));
        str.append('}');
        return str.toString();
    }

    /**
     * Identity comes only from the id flag; the other HasBeenSet flags play no part in equality.
     */
    protected boolean hasIdentity() {
        return idHasBeenSet;
    }

    /**
     * Two instances match only when both have had an id assigned, the ids are equal or both null,
     * and isIdentical finds every other field equal. An instance without identity is equal only to
     * itself, through the reference check at the top.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!this.hasIdentity()) {
            return false;
        }
        if (other instanceof DBOdsReplPropsFullValue) {
            DBOdsReplPropsFullValue that = (DBOdsReplPropsFullValue) other;
            if (!that.hasIdentity()) {
                return false;
            }
            boolean lEquals = true;
            if (this.id == null) {
                lEquals = lEquals && that.id == null;
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        }
        return false;
    }

    /**
     * Compares every field except id, using equals for objects and == for the two int fields; a
     * null matches only a null. The password is compared too, so two records that differ only in
     * password are not identical. The HasBeenSet flags are ignored, and null or any other type
     * gives false.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof DBOdsReplPropsFullValue) {
            DBOdsReplPropsFullValue that = (DBOdsReplPropsFullValue) other;
            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && that.name == null;
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }
            if (this.DBServerRepl == null) {
                lEquals = lEquals && that.DBServerRepl == null;
            } else {
                lEquals = lEquals && this.DBServerRepl.equals(that.DBServerRepl);
            }
            if (this.controldbHost == null) {
                lEquals = lEquals && that.controldbHost == null;
            } else {
                lEquals = lEquals && this.controldbHost.equals(that.controldbHost);
            }
            lEquals = lEquals && this.controldbPort == that.controldbPort;
            if (this.controldbDBName == null) {
                lEquals = lEquals && that.controldbDBName == null;
            } else {
                lEquals = lEquals && this.controldbDBName.equals(that.controldbDBName);
            }
            lEquals = lEquals && this.controldbReplicatorId == that.controldbReplicatorId;
            if (this.controldbUser == null) {
                lEquals = lEquals && that.controldbUser == null;
            } else {
                lEquals = lEquals && this.controldbUser.equals(that.controldbUser);
            }
            if (this.controldbPassword == null) {
                lEquals = lEquals && that.controldbPassword == null;
            } else {
                lEquals = lEquals && this.controldbPassword.equals(that.controldbPassword);
            }
            return lEquals;
        }
        return false;
    }

    /**
     * Folds in all fields, id included, as result = 37 * result + fieldHash starting from 17, with
     * a null counted as 0 and the ints added directly; int arithmetic wraps on overflow. Example:
     * id 5 makes the first step 17 * 37 + 5 = 634. Equal instances have equal ids and equal other
     * fields, so they produce the same hash.
     */
    public int hashCode() {
        int result = 17;
        result = 37 * result + (id != null ? id.hashCode() : 0);
        result = 37 * result + (name != null ? name.hashCode() : 0);
        result = 37 * result + (DBServerRepl != null ? DBServerRepl.hashCode() : 0);
        result = 37 * result + (controldbHost != null ? controldbHost.hashCode() : 0);
        result = 37 * result + controldbPort;
        result = 37 * result + (controldbDBName != null ? controldbDBName.hashCode() : 0);
        result = 37 * result + controldbReplicatorId;
        result = 37 * result + (controldbUser != null ? controldbUser.hashCode() : 0);
        result = 37 * result + (controldbPassword != null ? controldbPassword.hashCode() : 0);
        return result;
    }

}
