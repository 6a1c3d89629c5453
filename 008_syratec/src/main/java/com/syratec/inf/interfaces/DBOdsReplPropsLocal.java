/*
 * Local EJB view of a stored replication-properties record: getters and setters for the same
 * attributes that DBOdsReplPropsFullValue carries, plus two calls that read or replace all of them
 * at once through that value class. The id has only a getter in this view.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DBOdsReplPropsLocal extends EJBLocalObject, NamedObject {

    public Long getId();

    public String getName();

    public void setName(String name);

    public DBServerReplLocal getDBServerRepl();

    public void setDBServerRepl(DBServerReplLocal DBServerRepl);

    public String getControldbHost();

    public void setControldbHost(String controldbHost);

    public int getControldbPort();

    public void setControldbPort(int controldbPort);

    public String getControldbDBName();

    public void setControldbDBName(String controldbDBName);

    public int getControldbReplicatorId();

    public void setControldbReplicatorId(int controldbReplicatorId);

    public String getControldbUser();

    public void setControldbUser(String controldbUser);

    public String getControldbPassword();

    public void setControldbPassword(String controldbPassword);

    /**
     * Returns all of the record's attributes in one DBOdsReplPropsFullValue.
     */
    public DBOdsReplPropsFullValue getDBOdsReplPropsFullValue();

    public void setDBOdsReplPropsFullValue(DBOdsReplPropsFullValue fullValue);

}
