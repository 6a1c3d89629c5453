/*
 * Provides one shared read function for each account field, each returning that field from an
 * `AccountLocal`, for use by the field-logging code. `AccountBeanLoggerFactory` chains these
 * getters behind a getter that reaches the account from its owner, so the same constants serve any
 * owner type. `ID_NAME_EXTRACTOR` gives an account's id and a display name derived from that id,
 * for logging references to accounts. The class only holds static constants.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.ContactLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PrunerProfileLocal;
import com.syratec.inf.interfaces.ResellerLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

import java.util.Collection;

public abstract class AccountBeanFields {
  /**
   * Each getter returns the accessor's result unchanged, so a null field reaches the logger as
   * null.
   */
  public final static FieldValueGetter<AccountLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<AccountLocal, Long>() {

    @Override
    public Long getValue(AccountLocal object) {
      return object.getId();
    }
  };

  public final static FieldValueGetter<AccountLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<AccountLocal, String>() {

    @Override
    public String getValue(AccountLocal object) {
      return object.getEntityVersion();
    }
  };

  public final static FieldValueGetter<AccountLocal, PartitionLocal> PARTITION_VALUE_GETTER = new FieldValueGetter<AccountLocal, PartitionLocal>() {

    @Override
    public PartitionLocal getValue(AccountLocal object) {
      return object.getPartition();
    }
  };

  public final static FieldValueGetter<AccountLocal, ResellerLocal> RESELLER_VALUE_GETTER = new FieldValueGetter<AccountLocal, ResellerLocal>() {

    @Override
    public ResellerLocal getValue(AccountLocal object) {
      return object.getReseller();
    }
  };

  public final static FieldValueGetter<AccountLocal, ExtentsLocal> EXTENTS_VALUE_GETTER = new FieldValueGetter<AccountLocal, ExtentsLocal>() {

    @Override
    public ExtentsLocal getValue(AccountLocal object) {
      return object.getExtents();
    }
  };

  /**
   * Returns the profile entity itself; `PROFILEID_VALUE_GETTER` below returns the profile id as a
   * separate account field.
   */
  public final static FieldValueGetter<AccountLocal, AccountProfileLocal> PROFILE_VALUE_GETTER = new FieldValueGetter<AccountLocal, AccountProfileLocal>() {

    @Override
    public AccountProfileLocal getValue(AccountLocal object) {
      return object.getProfile();
    }
  };

  public final static FieldValueGetter<AccountLocal, Long> PROFILEID_VALUE_GETTER = new FieldValueGetter<AccountLocal, Long>() {

    @Override
    public Long getValue(AccountLocal object) {
      return object.getProfileId();
    }
  };

  public final static FieldValueGetter<AccountLocal, PrunerProfileLocal> PRUNERPROFILE_VALUE_GETTER = new FieldValueGetter<AccountLocal, PrunerProfileLocal>() {

    @Override
    public PrunerProfileLocal getValue(AccountLocal object) {
      return object.getPrunerProfile();
    }
  };

  public final static FieldValueGetter<AccountLocal, ContactLocal> CONTACT_VALUE_GETTER = new FieldValueGetter<AccountLocal, ContactLocal>() {

    @Override
    public ContactLocal getValue(AccountLocal object) {
      return object.getContact();
    }
  };

  public final static FieldValueGetter<AccountLocal, String> NUM_VALUE_GETTER = new FieldValueGetter<AccountLocal, String>() {

    @Override
    public String getValue(AccountLocal object) {
      return object.getNum();
    }
  };

  public final static FieldValueGetter<AccountLocal, String> BILLINGCODE_VALUE_GETTER = new FieldValueGetter<AccountLocal, String>() {

    @Override
    public String getValue(AccountLocal object) {
      return object.getBillingCode();
    }
  };

  /**
   * The opening time is read as a `Long` value exactly as the entity stores it, with no
   * conversion.
   */
  public final static FieldValueGetter<AccountLocal, Long> OPENED_VALUE_GETTER = new FieldValueGetter<AccountLocal, Long>() {

    @Override
    public Long getValue(AccountLocal object) {
      return object.getOpened();
    }
  };

  public final static FieldValueGetter<AccountLocal, Integer> BILLDAY_VALUE_GETTER = new FieldValueGetter<AccountLocal, Integer>() {

    @Override
    public Integer getValue(AccountLocal object) {
      return object.getBillDay();
    }
  };

  /**
   * Declared with the raw `Collection` type, so the elements are not typed for callers; the acct
   * logs getter below is declared the same way.
   */
  public final static FieldValueGetter<AccountLocal, Collection> ACCTSTMTS_VALUE_GETTER = new FieldValueGetter<AccountLocal, Collection>() {

    @Override
    public Collection getValue(AccountLocal object) {
      return object.getAcctStmts();
    }
  };

  public final static FieldValueGetter<AccountLocal, Double> BALANCE_VALUE_GETTER = new FieldValueGetter<AccountLocal, Double>() {

    @Override
    public Double getValue(AccountLocal object) {
      return object.getBalance();
    }
  };

  /**
   * Read as a `Long`, like the opening time, without conversion.
   */
  public final static FieldValueGetter<AccountLocal, Long> BALANCEUPDATEDTIMESTAMP_VALUE_GETTER = new FieldValueGetter<AccountLocal, Long>() {

    @Override
    public Long getValue(AccountLocal object) {
      return object.getBalanceUpdatedTimestamp();
    }
  };

  public final static FieldValueGetter<AccountLocal, Double> MAXBALANCE_VALUE_GETTER = new FieldValueGetter<AccountLocal, Double>() {

    @Override
    public Double getValue(AccountLocal object) {
      return object.getMaxBalance();
    }
  };

  public final static FieldValueGetter<AccountLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<AccountLocal, Long>() {

    @Override
    public Long getValue(AccountLocal object) {
      return object.getFlags();
    }
  };

  public final static FieldValueGetter<AccountLocal, Collection> ACCTLOGS_VALUE_GETTER = new FieldValueGetter<AccountLocal, Collection>() {

    @Override
    public Collection getValue(AccountLocal object) {
      return object.getAcctLogs();
    }
  };

  /**
   * Declared without `final`, unlike the getters, so this field can be reassigned.
   */
  public static IdNameExtractor<AccountLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<AccountLocal, Long>() {

    @Override
    public Long getId(AccountLocal object) {
      // Delegates to `ID_VALUE_GETTER` so the id here and the id from the getter always come from
      // the same accessor.
      return ID_VALUE_GETTER.getValue(object);
    }

    @Override
    public String getName(AccountLocal object) {
      // The name is built from the id through `StrUtils.valueOf`, not from a name field, so id and
      // name describe the same value.
      return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
    }
  };

}
