/*
 * Serializable carrier that moves a pruner profile's id, name and six interval settings as one
 * object. Each field pairs with a HasBeenSet flag that constructors and setters raise and nothing
 * lowers. pk shadows id and is kept equal to it by setId, setPrimaryKey and both populating
 * constructors. equals treats a value as comparable only once its id flag is set, then checks id
 * plus every other field through isIdentical, and hashCode hashes that same set of fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class PrunerProfileValue implements Serializable {

  private Long id;

  private boolean idHasBeenSet = false;
  private String name;

  private boolean nameHasBeenSet = false;
  private int callLogInterval;

  private boolean callLogIntervalHasBeenSet = false;
  private int auditLogInterval;

  private boolean auditLogIntervalHasBeenSet = false;
  private int campaignStateInterval;

  private boolean campaignStateIntervalHasBeenSet = false;
  private int recordingInterval;

  private boolean recordingIntervalHasBeenSet = false;
  private int CRMSessionInterval;

  private boolean CRMSessionIntervalHasBeenSet = false;
  private int accountStatementInterval;

  private boolean accountStatementIntervalHasBeenSet = false;

  /**
   * Mirrors id. The default constructor leaves both null.
   */
  private Long pk;

  /**
   * Sets no flags, so hasIdentity is false and equals returns false against everything except this
   * same reference until setId or setPrimaryKey is called.
   */
  public PrunerProfileValue() {
	super();
  }

  public PrunerProfileValue(Long id,
							String name,
							int callLogInterval,
							int auditLogInterval,
							int campaignStateInterval,
							int recordingInterval,
							int CRMSessionInterval,
							int accountStatementInterval) {

	  this.id = id;
	  this.idHasBeenSet = true;
	  this.name = name;
	  this.nameHasBeenSet = true;
	  this.callLogInterval = callLogInterval;
	  this.callLogIntervalHasBeenSet = true;
	  this.auditLogInterval = auditLogInterval;
	  this.auditLogIntervalHasBeenSet = true;
	  this.campaignStateInterval = campaignStateInterval;
	  this.campaignStateIntervalHasBeenSet = true;
	  this.recordingInterval = recordingInterval;
	  this.recordingIntervalHasBeenSet = true;
	  this.CRMSessionInterval = CRMSessionInterval;
	  this.CRMSessionIntervalHasBeenSet = true;
	  this.accountStatementInterval = accountStatementInterval;
	  this.accountStatementIntervalHasBeenSet = true;
	  // Taken from id after it is assigned, so a null id gives a null primary key.
	  pk = getId();
	}

  /**
   *
   * Copy constructor.
   * 
   * @param  otherValue The value to copy into this one.
   */
  public PrunerProfileValue(PrunerProfileValue otherValue) {
	  // Flags are raised even if otherValue's own flags were not, so a copy of a never-populated
	  // value has identity. A null otherValue throws NullPointerException.
	  this.id = otherValue.id;
	  this.idHasBeenSet = true;
	  this.name = otherValue.name;
	  this.nameHasBeenSet = true;
	  this.callLogInterval = otherValue.callLogInterval;
	  this.callLogIntervalHasBeenSet = true;
	  this.auditLogInterval = otherValue.auditLogInterval;
	  this.auditLogIntervalHasBeenSet = true;
	  this.campaignStateInterval = otherValue.campaignStateInterval;
	  this.campaignStateIntervalHasBeenSet = true;
	  this.recordingInterval = otherValue.recordingInterval;
	  this.recordingIntervalHasBeenSet = true;
	  this.CRMSessionInterval = otherValue.CRMSessionInterval;
	  this.CRMSessionIntervalHasBeenSet = true;
	  this.accountStatementInterval = otherValue.accountStatementInterval;
	  this.accountStatementIntervalHasBeenSet = true;
	  pk = getId();
	}

  public Long getPrimaryKey() {
	return pk;
  }

  /**
   * Delegates to setId, which assigns pk again and raises the id flag, so both setters leave pk
   * and id equal.
   */
  public void setPrimaryKey(Long pk) {
	this.pk = pk;
	setId(pk);
  }                                       

  public Long getId() {
	return id;
  }

  /**
   * Updating pk here keeps getPrimaryKey in step when callers change only the id.
   */
  public void setId(Long newVal) {
	  this.id = newVal;
	  this.idHasBeenSet = true;
 	  pk = id;
  }

  public boolean idHasBeenSet() {
	return idHasBeenSet;
  }

  public String getName() {
	return name;
  }

  public void setName(String newVal) {
	  this.name = newVal;
	  this.nameHasBeenSet = true;
  }

  public boolean nameHasBeenSet() {
	return nameHasBeenSet;
  }

  public int getCallLogInterval() {
	return callLogInterval;
  }

  public void setCallLogInterval(int newVal) {
	  this.callLogInterval = newVal;
	  this.callLogIntervalHasBeenSet = true;
  }

  public boolean callLogIntervalHasBeenSet() {
	return callLogIntervalHasBeenSet;
  }

  public int getAuditLogInterval() {
	return auditLogInterval;
  }

  public int getCampaignStateInterval() {
	return campaignStateInterval;
  }

  public void setCampaignStateInterval(int newVal) {
	  this.campaignStateInterval = newVal;
	  this.campaignStateIntervalHasBeenSet = true;
  }

  public boolean campaignStateIntervalHasBeenSet() {
	return campaignStateIntervalHasBeenSet;
  }

  public int getRecordingInterval() {
	return recordingInterval;
  }

  public int getCRMSessionInterval() {
	return CRMSessionInterval;
  }

  public int getAccountStatementInterval() {
	return accountStatementInterval;
  }

  public void setAccountStatementInterval(int newVal) {
	  this.accountStatementInterval = newVal;
	  this.accountStatementIntervalHasBeenSet = true;
  }

  public boolean accountStatementIntervalHasBeenSet() {
	return accountStatementIntervalHasBeenSet;
  }


  /**
   * Example output: {id=5 name=Default callLogInterval=30 auditLogInterval=90 ...}; a null id or
   * name prints as null.
   */
  public String toString() {
	StringBuffer str = new StringBuffer("{");
	str.append("id=" + getId() +
	  " " + "name=" + getName() +
	  " " + "callLogInterval=" + getCallLogInterval() +
	  " " + "auditLogInterval=" + getAuditLogInterval() +
	  " " + "campaignStateInterval=" + getCampaignStateInterval() +
	  " " + "recordingInterval=" + getRecordingInterval() +
	  " " + "CRMSessionInterval=" + getCRMSessionInterval() +
	  " " + "accountStatementInterval=" + getAccountStatementInterval());
	str.append('}');
	return(str.toString());
  }

  /**
   * Identity depends on whether id was ever assigned, not on it being non-null; setId(null) still
   * counts.
   */
  protected boolean hasIdentity() {
	return(idHasBeenSet);
  }

  /**
   * Checks run in order: same reference, this side's identity, type, then the other side's
   * identity. Two values with equal fields are unequal if either was built by the default
   * constructor and never given an id.
   */
  public boolean equals(Object other) {
	if (this == other){
	return true;
	}
	if (!hasIdentity() ){
	return false;
	}
	if ( other instanceof PrunerProfileValue ){
	PrunerProfileValue that = (PrunerProfileValue) other;
	if ( !that.hasIdentity() ){
	return false;
	}
	boolean lEquals = true;
	// Null-safe id comparison: two null ids count as equal.
	if( this.id == null ) {
		lEquals = lEquals && that.id == null;
	} else {
		lEquals = lEquals && this.id.equals( that.id );
	}
	lEquals = lEquals && isIdentical( that );
	  return(lEquals);
	}else{
		return(false);
		}
	}

	/**
	 * Compares every field except id and ignores all HasBeenSet flags, so two profiles with
	 * different ids but the same settings are identical. A null or foreign-typed argument fails
	 * the instanceof check and returns false.
	 */
	public boolean isIdentical( Object other ){
		if ( other instanceof PrunerProfileValue ){
		PrunerProfileValue that = (PrunerProfileValue) other;
		boolean lEquals = true;
		if( this.name == null ) {
			lEquals = lEquals && that.name == null;
		} else {
			lEquals = lEquals && this.name.equals( that.name );
		}
		lEquals = lEquals && this.callLogInterval == that.callLogInterval;
		lEquals = lEquals && this.auditLogInterval == that.auditLogInterval;
		lEquals = lEquals && this.campaignStateInterval == that.campaignStateInterval;
		lEquals = lEquals && this.recordingInterval == that.recordingInterval;
		lEquals = lEquals && this.CRMSessionInterval == that.CRMSessionInterval;
		lEquals = lEquals && this.accountStatementInterval == that.accountStatementInterval;
		return(lEquals);
		}else{
		return(false);
		}
		}
	
	
	
			/**
			 * Uses the 17/37 combining scheme over id, name and the six intervals, which are
			 * exactly the fields equals compares, so equal values hash alike. The int arithmetic
			 * may overflow and wrap, which hashing tolerates.
			 */
			public int hashCode(){
		int result = 17;
		result = 37*result + ((this.id != null) ? this.id.hashCode() : 0);
		result = 37*result + ((this.name != null) ? this.name.hashCode() : 0);
		result = 37*result + this.callLogInterval;
		result = 37*result + this.auditLogInterval;
		result = 37*result + this.campaignStateInterval;
		result = 37*result + this.recordingInterval;
		result = 37*result + this.CRMSessionInterval;
		result = 37*result + this.accountStatementInterval;
		return result;
	}
		
}
