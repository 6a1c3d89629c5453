package com.syratec.logging.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.logging.interfaces.LogActionLocal;
import com.syratec.logging.interfaces.LogAppLocal;
import com.syratec.logging.interfaces.ObjectLogInfoLocal;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

/**
 * Entity Bean implementation class for Entity: TransactionLogInfo
 *
 */
public abstract class TransactionLogInfoBean  implements EntityBean {

    private static final String RCSID = "$Id: //releases/9.5/mainframe/zion/source/java/com/syratec/logging/ejb/TransactionLogInfoBean.java#2 $";


    /**
     * Database table name
     */
    private static final String TABLE_NAME = "TransactionLogInfo";

	public TransactionLogInfoBean() {
        super();
    }

    /**
     * @ejb.interface-method
     * @ejb.persistence  column-name="id" jdbc-type="BIGINT"
     *                    sql-type="BIGINT"
     * @ejb.pk-field
     * @jboss.column-type sql-type="BIGINT"
     */
    public abstract Long getId();
    public abstract void setId(Long eid);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="timestamp"
     * @jboss.column-type sql-type="DATETIME"
     */
    public abstract Timestamp getTimestamp();
    public abstract void setTimestamp(Timestamp timestamp);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="purpose"
     */
    public abstract String getPurpose();
    public abstract void setPurpose(String purpose);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="userName"
     */
    public abstract String getUserName();
    public abstract void setUserName(String userName);

    /**
     * @ejb.interface-method
     * @ejb.relation name="LogApp2TransactionLogInfo"
     *               role-name = "TransactionLogInfo2LogApp"
     *               cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract LogAppLocal getApplication();
    public abstract void setApplication(LogAppLocal application);

    /**
     * @ejb.interface-method
     * @ejb.relation name="LogAction2TransactionLogInfo"
     *               role-name = "TransactionLogInfo2LogAction"
     *               cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract LogActionLocal getAction();
    public abstract void setAction(LogActionLocal action);

    /**
     * @ejb.interface-method
     * @ejb.relation name="UserMain2TransactionLogInfo"
     *               role-name = "TransactionLogInfo2UserMain"
     *               cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract UserMainLocal getUser();
    public abstract void setUser(UserMainLocal user);

    /**
     * @ejb.interface-method
     * @ejb.relation name="TransactionLogInfo2ObjectLogInfo"
     *               role-name = "TransactionLogInfo2ObjectLogInfo"
     *               cascade-delete="no"
     * @jboss.relation fk-column="id" related-pk-field="id"
     */
    public abstract Collection<ObjectLogInfoLocal> getObjects();
    public abstract void setObjects(Collection<ObjectLogInfoLocal> objects);

    /**
     * @ejb.create-method
     * @ejb.interface-method
     */
    public Long ejbCreate(UserMainLocal user, LogAppLocal app, LogActionLocal action, String purpose) throws CreateException {
    	// Ids come from the factory's TransactionLogInfo sequence.
    	setId(IdFactory.getIdFor(TABLE_NAME));
    	// "#" marks a transaction without a user
    	setUserName(user == null ? "#" : user.getName());
    	setPurpose(purpose);
    	// The timestamp is the server time at creation.
    	setTimestamp(new Timestamp(System.currentTimeMillis()));
    	return getId();
    }

    /**
     * A null user leaves the relation empty, which matches the "#" user name set in ejbCreate.
     */
    public void ejbPostCreate(UserMainLocal user, LogAppLocal app, LogActionLocal action, String purpose) throws CreateException {
    	setUser(user);
    	setApplication(app);
    	setAction(action);
    }
}
