/*
 * Records, in memory, the changes made to one object during one transaction and later writes them
 * as log entities. The constructor fixes the object's identity and change type.
 * addSimpleFieldUpdate and addLookupFieldUpdate append field changes to a list, dropping those
 * whose before and after values match. logChanges creates one object log entity under the given
 * transaction log, then has each queued change write its own field entity, plus a relation entity
 * for lookup changes. visitModifiedFields lets package code read the same queued changes through
 * FieldChangeVisitor without touching the entities.
 */
package com.syratec.logging;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.interfaces.FieldLogInfoLocal;
import com.syratec.logging.interfaces.FieldLogInfoLocalHome;
import com.syratec.logging.interfaces.ITransactionChangesCollector;
import com.syratec.logging.interfaces.ObjectLogInfoLocal;
import com.syratec.logging.interfaces.ObjectLogInfoLocalHome;
import com.syratec.logging.interfaces.RelationLogInfoLocal;
import com.syratec.logging.interfaces.RelationLogInfoLocalHome;
import com.syratec.logging.interfaces.TransactionLogInfoLocal;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.jboss.logging.Logger;

/**
 * Collects in memory changes for single object during
 * single EJB-transaction
 *
 */
public class ObjectChangesCollector {

    /**
     * Shared by the nested change classes, which write their trace output through it.
     */
    private final static Logger log = Logger.getLogger(ObjectChangesCollector.class);
    
    
    
    private final ITransactionChangesCollector transaction;
    private final MetaObject<?> metaObject;
    private final ChangeType changeType;
    private final String objectId;
    private final String objectName;
    
    /**
     * Changes are kept in the order they were added; a field updated twice yields two entries,
     * since nothing merges them.
     */
    private final List<FieldChange> modifiedFields = new ArrayList<>();

    /**
     * Every argument is required; a null one throws NullArgumentException carrying that argument's
     * name, so the getters below never return null.
     */
    public ObjectChangesCollector(
            ITransactionChangesCollector transaction,
            String objectId,
            String objectName,
            MetaObject<?> metaObject,
            ChangeType changeType) {
        
        if (transaction == null) {
            throw new NullArgumentException("transaction");
        }
        
        if (objectId == null) {
            throw new NullArgumentException("objectId");
        }
        
        if (objectName == null) {
            throw new NullArgumentException("objectName");
        }
        
        if (metaObject == null) {
            throw new NullArgumentException("metaObject");
        }
        
        if (changeType == null) {
            throw new NullArgumentException("changeType");
        }
        
        
        this.transaction = transaction;
        this.metaObject = metaObject;
        this.changeType = changeType;
        this.objectName = objectName;
        this.objectId = objectId;
    }
    
    
    /**
     * Return true if this object has any changes.
     */
    public boolean isModified() {
        // Any change type other than UPDATE counts as a change on its own, even with an empty
        // field list; an UPDATE counts only once at least one field change was kept.
        return this.changeType != ChangeType.UPDATE || this.modifiedFields.size() > 0;
    }    
    
    public ITransactionChangesCollector getTransaction() {
        return transaction;
    }

    
    MetaObject<?> getMetaObject() {
        return metaObject;
    }
    
    ChangeType getChangeType() {
        return changeType;
    }
    
    String getObjectId() {
        return objectId;
    }
    
    String getObjectName() {
        return objectName;
    }
    
    /**
     * Adds information about one field updated in one object
     */
    public void addSimpleFieldUpdate(MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate) {
        // Values that StrUtils.equals reports as equal are skipped, so writing the same value back
        // leaves nothing in the log.
        if (StrUtils.equals(valueBeforeUpdate, valueAfterUpdate)) {
            return;
        }
        
        this.modifiedFields.add(new SimpleFieldChange(metaField, valueBeforeUpdate, valueAfterUpdate));
    }
    
    /**
     * Call this method only if object has
     * lookup(reference to other object)
     * field, which has been changed.
     * 
     * @param refObjIdBeforeChange Id of referenced object before change
     * @param refObjNameBeforeChange Name of referenced object before change
     * @param refObjIdAfterChange Id of referenced object after change
     * @param refObjNameAfterChange  Name of referenced object after change
     */
    public void addLookupFieldUpdate(
            MetaField<?> metaField, 
            Object refObjIdBeforeChange,
            String refObjNameBeforeChange, 
            Object refObjIdAfterChange,
            String refObjNameAfterChange) {
        
        
        // The ids and the names are compared separately: a rename of the same referenced object is
        // still recorded, as a plain name change.
        boolean idsAreEqual = areEqual(refObjIdBeforeChange, refObjIdAfterChange);
        boolean namesAreEqual = StrUtils.equals(refObjNameBeforeChange, refObjNameAfterChange);
        
        if (idsAreEqual && namesAreEqual) {
            return; // no changes
        }
        
        // LookupFieldChange needs differing ids, so a change with the same id but a different
        // name is kept as a plain name change.
        if (idsAreEqual) {
            this.modifiedFields.add(new SimpleFieldChange(metaField, refObjNameBeforeChange, refObjNameAfterChange));
            return;
        }
        
        // Here the ids differ: the names become the logged before and after values, and the ids
        // are kept for a separate relation record.
        this.modifiedFields.add(new LookupFieldChange(
                metaField, 
                refObjIdBeforeChange, 
                refObjNameBeforeChange, 
                refObjIdAfterChange,
                refObjNameAfterChange));
    }
    
    /**
     * Persists changes into database - creates ObjectLogInfo entity and
     * FieldLogInfo entities.
     * 
     * @param transaction - parent transaction log object.
     */
    public void logChanges(TransactionLogInfoLocal transaction)  throws EJBException {
        final String TRACE = "logChanges(); MetaObject = [%1$s]; changeType = [%2$s]; objectId = [%3$s]; objectName = [%4$s]";
        // The guard avoids formatting the message when debug output is off.
        if (log.isDebugEnabled()) {
            log.debug(String.format(TRACE, 
                    this.metaObject.getMetaName(),
                    this.changeType,
                    this.objectId,
                    this.objectName));
        }
        
        // The transaction passed in here, not the collector held in the field, becomes the parent
        // of the new object entity; it is created first because every field entity is created with
        // a reference to it.
        final ObjectLogInfoLocal objLogInfo =  createObjectLogInfo(
                transaction,
                this.metaObject, 
                this.changeType, 
                this.objectId,
                this.objectName);
        
        // Each change writes its own field entity in insertion order; a CreateException in any of
        // them surfaces as EJBException after the earlier entities in this call were already
        // created.
        for(FieldChange fieldChange: this.modifiedFields) {
            fieldChange.logChange(objLogInfo);
        }
    }

    
    void visitModifiedFields(FieldChangeVisitor visitor) {
        // Changes reach the visitor in insertion order and are dispatched to simpleField or
        // lookupField by their class.
        this.modifiedFields.forEach((field) -> field.visit(visitor));
    }    
    
    
    private static ObjectLogInfoLocal createObjectLogInfo(
            TransactionLogInfoLocal transaction,
            MetaObject<?> metaObject, 
            ChangeType changeType,
            String objectId,
            String objectName)  throws EJBException {
        
        // The checked CreateException from the home is rethrown as an unchecked EJBException, so
        // callers need not declare it.
        try {
            final ObjectLogInfoLocalHome home = LocalHomes.getObjectLogInfoHome(true);        
            // The change type is stored as its database code and the meta object as its EJB
            // counterpart.
            return home.create(transaction, metaObject.getEJBMetaElement(), changeType.getDBValue(), objectId, objectName);
        } catch (CreateException e) {
            throw new EJBException(e);
        }    
    }
    
    private static class SimpleFieldChange implements FieldChange {

        /**
         * Values of this length or longer are cut so that the stored text, suffix included, is
         * exactly this many characters.
         */
        private static final int VALUE_MAX_LEN = 250;
        private static final String LONG_VALUE_SUFFIX = " ...";
        
        protected final MetaField<?> metaField;        
        protected final String valueBeforeUpdate;
        protected final String valueAfterUpdate;

        public SimpleFieldChange(MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate) {
            this.metaField = metaField;
            this.valueBeforeUpdate = valueBeforeUpdate;
            this.valueAfterUpdate = valueAfterUpdate;
        }

        @Override
        public void logChange(ObjectLogInfoLocal objectLogInfo) {
            // The created entity is not needed here; doLogChange returns it so that
            // LookupFieldChange can attach its relation record to it.
            doLogChange(objectLogInfo);
        }
        
        protected FieldLogInfoLocal doLogChange(ObjectLogInfoLocal objectLogInfo)  throws EJBException {
            final String TRACE = "SimpleFieldChange.doLogChange(): MetaField = [%1$s]; valueBeforeUpdate = [%2$s]; valueAfterUpdate = [%3$s]";
            if (log.isTraceEnabled()) {
                log.trace(String.format(TRACE, 
                        this.metaField.getMetaName(), 
                        this.valueBeforeUpdate,
                        this.valueAfterUpdate));
            }
            
            try {
                final FieldLogInfoLocalHome home = LocalHomes.getFieldLogInfoHome(true);

                // Both values pass through trimValue, so long text is stored shortened.
                return home.create(
                        objectLogInfo, 
                        metaField.getEJBMetaField(),
                        trimValue(this.valueBeforeUpdate),
                        trimValue(this.valueAfterUpdate));

            } catch (CreateException e) {
                throw new EJBException(e);
            }    
        }        
        
        static String trimValue(String value) {
            if (value == null) {
                return null;
            }
         
            // Below the limit the value passes through unchanged.
            if (value.length() < VALUE_MAX_LEN) {
                return value;
            }            
            
            // Example: a 300-character value keeps its first 246 characters and gains " ...",
            // giving 250; a value of exactly 250 characters is cut the same way.
            return value.substring(0, VALUE_MAX_LEN - LONG_VALUE_SUFFIX.length()) + LONG_VALUE_SUFFIX;
        }

        @Override
        public void visit(FieldChangeVisitor visitor) {
            // Values are trimmed here too, so visitors see the same text that logChange stores.
            visitor.simpleField(metaField, trimValue(valueBeforeUpdate), trimValue(valueAfterUpdate));
        }
        
    }
    
    private static final class LookupFieldChange extends SimpleFieldChange {
        
        private final String refObjIdBeforeChange;
        private final String refObjIdAfterChange;
        
        public LookupFieldChange(
                MetaField<?> metaField, 
                Object refObjIdBeforeChange,
                String refObjNameBeforeChange, 
                Object refObjIdAfterChange,
                String refObjNameAfterChange) {
            
            // The referenced objects' names take the place of the before and after values, so they
            // are stored and trimmed like plain field values.
            super(metaField, refObjNameBeforeChange, refObjNameAfterChange);
            
            // Equal ids, including both null, are rejected; addLookupFieldUpdate routes that case
            // to a SimpleFieldChange instead.
            if (ObjectChangesCollector.areEqual(refObjIdBeforeChange, refObjIdAfterChange)) {
                throw new IllegalArgumentException("Change can't be created for equal ids: " + refObjIdBeforeChange);
            }
            
            // Ids are compared as objects above, then kept only as strings for the relation record
            // and for visitors.
            this.refObjIdBeforeChange = StrUtils.valueOf(refObjIdBeforeChange);
            this.refObjIdAfterChange = StrUtils.valueOf(refObjIdAfterChange);
        }
        
        @Override
        protected FieldLogInfoLocal doLogChange(ObjectLogInfoLocal objectLogInfo)  throws EJBException {
            final String TRACE = "SimpleFieldChange.doLogChange(): MetaField = [%1$s]; refObjIdBeforeChange = [%2$s]; refObjIdAfterChange = [%3$s]";
            if (log.isTraceEnabled()) {
                log.trace(String.format(TRACE, 
                        this.metaField.getMetaName(), 
                        this.refObjIdBeforeChange,
                        this.refObjIdAfterChange));
            }
            
            // The field entity must exist first, since the relation entity is created with a
            // reference to it.
            final FieldLogInfoLocal fieldLogInfo = super.doLogChange(objectLogInfo);
            createRelationLogInfo(fieldLogInfo, this.refObjIdBeforeChange, this.refObjIdAfterChange);
            
            return fieldLogInfo;
        }
        
        private static RelationLogInfoLocal createRelationLogInfo(
                FieldLogInfoLocal fieldLogInfo,
                String refObjIdBeforeChange,
                String refObjIdAfterChange)  throws EJBException {
            
            try {
                final RelationLogInfoLocalHome home = LocalHomes.getRelationLogInfoHome(true);
                return home.create(
                        fieldLogInfo, 
                        refObjIdBeforeChange,
                        refObjIdAfterChange);
            } catch (CreateException e) {
                throw new EJBException(e);
            }    
        }

        @Override
        public void visit(FieldChangeVisitor visitor) {
            // Passes the trimmed names as the before and after values, together with the untrimmed
            // id strings.
            visitor.lookupField(metaField, trimValue(valueBeforeUpdate), trimValue(valueAfterUpdate), refObjIdBeforeChange, refObjIdAfterChange);
        }
        
    }

    
    /**
     * Null equals only null; otherwise the result is obj1.equals(obj2).
     */
    private static <T, E extends T> boolean areEqual(T obj1, E obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }
    
    /**
     * Each change both persists itself and reports itself to a visitor, so the collector needs no
     * type checks.
     */
    private interface FieldChange {
        void logChange(ObjectLogInfoLocal objectLogInfo);
        void visit(FieldChangeVisitor visitor);
    }
    
    /**
     * Package-visible so that code in this package can read queued changes; simpleField receives
     * plain changes, and lookupField receives those whose referenced id changed.
     */
    interface FieldChangeVisitor {
        void simpleField(MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate);
        void lookupField(MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate, String refObjIdBeforeChange, String refObjIdAfterChange);
    }
    
}
