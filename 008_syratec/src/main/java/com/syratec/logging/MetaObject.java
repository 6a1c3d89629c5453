/*
 * Describes one kind of logged object together with the fields it owns, each backed by a stored
 * entity. createMetaField and createFlagMetaFields build field descriptors, append them to this
 * object's field list and return them; getMetaFields gives a read-only view of that list. Each
 * element supplies a lambda that locates its entity by meta name, and the local-home lookup runs
 * only when that lambda is called. A field that creates its entity first obtains its owner's
 * entity, so the new field row can reference it.
 */
package com.syratec.logging;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.flags.FlagInfo;
import com.syratec.logging.interfaces.MetaFieldLocal;
import com.syratec.logging.interfaces.MetaFieldLocalHome;
import com.syratec.logging.interfaces.MetaObjectLocal;
import com.syratec.logging.interfaces.MetaObjectLocalHome;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

public class MetaObject<T> extends BaseMetaElement<MetaObjectLocal> {

    /**
     * Not synchronized; fields are appended in creation order and never removed.
     */
    private final List<MetaField<T>> metaFields = new ArrayList<MetaField<T>>();

    protected MetaObject(String metaName, String name) {
        // The lambda parameter is named metaName2 because a lambda cannot redeclare the
        // constructor's parameter metaName.
        super(metaName, name, (String metaName2) -> getMetaObjectLocalHome().locateByMetaName(metaName2));
    }

    @Override
    protected MetaObjectLocal createEJBMetaElement() throws CreateException {
        return getMetaObjectLocalHome().create(getMetaName(), getName());
    }

    private static MetaObjectLocalHome getMetaObjectLocalHome() throws EJBException {
        return LocalHomes.getMetaObjectHome(true);
    }

    /**
     * The meta name is built as the owner's full meta name, a dot, then the field meta name: owner
     * "Board" and field "state" give "Board.state". Duplicate names are not checked.
     */
    public MetaField<T> createMetaField(String ownerFullMetaName, String fieldMetaName, String fieldName) {
        MetaField<T> metaField = new MetaFieldImpl<T>(this, ownerFullMetaName + '.' + fieldMetaName, fieldName);
        metaFields.add(metaField);
        return metaField;
    }

    public <TFlagId> List<FlagMetaField<T, TFlagId>> createFlagMetaFields(String metaObjectFullMetaName, String flagsFieldName,
        List<? extends FlagInfo<TFlagId>> flagsInfo) {
        List<FlagMetaField<T, TFlagId>> result = new ArrayList<>();
        // An empty flagsInfo yields an empty list and registers nothing.
        for (FlagInfo<TFlagId> flagInfo : flagsInfo) {
            // For example, object "Board", flags field "flags" and flag id 3 give "Board.flags-3".
            // The id goes through string concatenation, so a null id becomes "null" here before
            // the constructor rejects it.
            String fieldFullMetaName = metaObjectFullMetaName + '.' + flagsFieldName + '-' + flagInfo.getFlagId();
            FlagMetaField<T, TFlagId> metaField = new FlagMetaFieldImpl<T, TFlagId>(this, fieldFullMetaName, flagInfo.getFlagName(),
                flagInfo.getFlagId());
            // Each flag field goes both into the returned list and into this object's own list.
            result.add(metaField);
            metaFields.add(metaField);
        }
        return result;
    }

    public Collection<MetaField<T>> getMetaFields() {
        return Collections.unmodifiableCollection(metaFields);
    }

    /**
     * A null prefix returns the field name unchanged; prefix "Board" and field "Name" give "Board
     * - Name".
     */
    protected static String generateFieldName(String prefix, String fieldName) {
        return prefix == null ? fieldName : prefix + " - " + fieldName;
    }

    private static class MetaFieldImpl<E> extends BaseMetaElement<MetaFieldLocal> implements MetaField<E> {

        private final MetaObject<E> metaObject;

        protected MetaFieldImpl(MetaObject<E> metaObject, String fieldMetaName, String fieldName) {
            super(fieldMetaName, fieldName, (String metaName2) -> getMetaFieldLocalHome().locateByMetaName(metaName2));
            this.metaObject = metaObject;
        }

        @Override
        public MetaFieldLocal getEJBMetaField() throws EJBException {
            return getEJBMetaElement();
        }

        @Override
        protected MetaFieldLocal createEJBMetaElement() throws CreateException {
            // The owner's entity is fetched first because the field entity is created with a
            // reference to it.
            MetaObjectLocal ejbMetaObject = metaObject.getEJBMetaElement();
            return getMetaFieldLocalHome().create(ejbMetaObject, getMetaName(), getName());
        }

        private static MetaFieldLocalHome getMetaFieldLocalHome() throws EJBException {
            return LocalHomes.getMetaFieldHome(true);
        }

    }

    private static final class FlagMetaFieldImpl<E, TFlagId> extends MetaFieldImpl<E>
        implements FlagMetaField<E, TFlagId> {

        private final TFlagId flagId;

        /**
         * super runs before the null check, so a null flagId fails only after the base element is
         * built; the field then never reaches either list.
         */
        protected FlagMetaFieldImpl(MetaObject<E> metaObject, String fieldMetaName, String fieldName, TFlagId flagId) {
            super(metaObject, fieldMetaName, fieldName);
            if (flagId == null) {
                throw new NullArgumentException("flagId");
            }
            this.flagId = flagId;
        }

        @Override
        public TFlagId getFlagId() {
            return flagId;
        }

    }

}
