/*
 * Holds a serializable snapshot of one account's scalar fields, its linked profile and contact
 * values, and a list of statement light values whose changes are tracked. Each scalar field has a
 * getter, a setter that also raises a matching HasBeenSet flag, and a query for that flag; no
 * method here sets a flag back to false. The key pk mirrors id: the constructors, setId and
 * setPrimaryKey keep the two in step. Statement edits go through addAcctStmt, removeAcctStmt and
 * updateAcctStmt, which sort each statement into added, onceAdded, removed and updated collections
 * that a caller reads back and then resets with cleanAcctStmt.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.ContactValue;
import com.syratec.inf.interfaces.PrunerProfileValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

 /** 
 * Value object for Account.
 */
public class AccountValue implements Serializable {

	public AccountValue() 	{ super(); }

	/**
	 * Fills every scalar field and marks each one as set, so the result has identity for equals
	 * even when id is null; profile and contact stay unset and the statement list stays empty.
	 */
	public AccountValue(
		Long id,
		String entityVersion,
		Long profileId,
		String num,
		String billingCode,
		long opened,
		int billDay,
		double balance,
		long balanceUpdatedTimestamp,
		Double maxBalance,
		long flags
	) {
		this.id = id;
		this.idHasBeenSet = true;
		this.entityVersion = entityVersion;
		this.entityVersionHasBeenSet = true;
		this.profileId = profileId;
		this.profileIdHasBeenSet = true;
		this.num = num;
		this.numHasBeenSet = true;
		this.billingCode = billingCode;
		this.billingCodeHasBeenSet = true;
		this.opened = opened;
		this.openedHasBeenSet = true;
		this.billDay = billDay;
		this.billDayHasBeenSet = true;
		this.balance = balance;
		this.balanceHasBeenSet = true;
		this.balanceUpdatedTimestamp = balanceUpdatedTimestamp;
		this.balanceUpdatedTimestampHasBeenSet = true;
		this.maxBalance = maxBalance;
		this.maxBalanceHasBeenSet = true;
		this.flags = flags;
		this.flagsHasBeenSet = true;
		// Copies id into pk last, so getPrimaryKey and getId agree from the start.
		this.pk = getId();
	}

	/**
	 * Marks every field as set whatever the source's flags were, and assigns the source's profile
	 * and contact references rather than copying their contents.
	 */
	public AccountValue(AccountValue otherValue) {
		this.id = otherValue.id;
		this.idHasBeenSet = true;
		this.entityVersion = otherValue.entityVersion;
		this.entityVersionHasBeenSet = true;
		this.profileId = otherValue.profileId;
		this.profileIdHasBeenSet = true;
		this.num = otherValue.num;
		this.numHasBeenSet = true;
		this.billingCode = otherValue.billingCode;
		this.billingCodeHasBeenSet = true;
		this.opened = otherValue.opened;
		this.openedHasBeenSet = true;
		this.billDay = otherValue.billDay;
		this.billDayHasBeenSet = true;
		this.balance = otherValue.balance;
		this.balanceHasBeenSet = true;
		this.balanceUpdatedTimestamp = otherValue.balanceUpdatedTimestamp;
		this.balanceUpdatedTimestampHasBeenSet = true;
		this.maxBalance = otherValue.maxBalance;
		this.maxBalanceHasBeenSet = true;
		this.flags = otherValue.flags;
		this.flagsHasBeenSet = true;
		this.PrunerProfile = otherValue.PrunerProfile;
		this.PrunerProfileHasBeenSet = true;
		this.Contact = otherValue.Contact;
		this.ContactHasBeenSet = true;
		// Shares the source's statement list object itself, so adding or removing through one
		// value changes what the other returns; the four tracking collections are not copied and
		// start empty.
		this.AcctStmts = otherValue.AcctStmts;
		this.pk = getId();
	}

	public Long getPrimaryKey() {
		return pk;
	}

	/**
	 * Routes through setId so id, pk and idHasBeenSet change together; assigning pk alone would
	 * leave getId returning the old id.
	 */
	public void setPrimaryKey(Long pk) {
		this.pk = pk;
		setId(pk);
	}

	// Field id {{{
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
		this.idHasBeenSet = true;
		// Keeps pk equal to id, since equals and hashCode read id while getPrimaryKey reads pk.
		this.pk = id;
	}

	public boolean idHasBeenSet() {
		return idHasBeenSet;
	}

	private Long id;
	/**
	 * Stays false until a full or copy constructor, setId or setPrimaryKey runs; while false,
	 * equals treats the value as equal only to itself.
	 */
	private boolean idHasBeenSet = false;
	// }}}
	// Field entityVersion {{{
	public String getEntityVersion() {
		return entityVersion;
	}

	public void setEntityVersion(String entityVersion) {
		this.entityVersion = entityVersion;
		this.entityVersionHasBeenSet = true;
	}

	public boolean entityVersionHasBeenSet() {
		return entityVersionHasBeenSet;
	}

	private String entityVersion;
	private boolean entityVersionHasBeenSet = false;
	// }}}
	// Field profileId {{{
	public Long getProfileId() {
		return profileId;
	}

	public void setProfileId(Long profileId) {
		this.profileId = profileId;
		this.profileIdHasBeenSet = true;
	}

	public boolean profileIdHasBeenSet() {
		return profileIdHasBeenSet;
	}

	private Long profileId;
	private boolean profileIdHasBeenSet = false;
	// }}}
	// Field num {{{
	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
		this.numHasBeenSet = true;
	}

	public boolean numHasBeenSet() {
		return numHasBeenSet;
	}

	private String num;
	private boolean numHasBeenSet = false;
	// }}}
	// Field billingCode {{{
	public String getBillingCode() {
		return billingCode;
	}

	public void setBillingCode(String billingCode) {
		this.billingCode = billingCode;
		this.billingCodeHasBeenSet = true;
	}

	public boolean billingCodeHasBeenSet() {
		return billingCodeHasBeenSet;
	}

	private String billingCode;
	private boolean billingCodeHasBeenSet = false;
	// }}}
	// Field opened {{{
	public long getOpened() {
		return this.opened;
	}

	public void setOpened(long opened) {
		this.opened = opened;
		this.openedHasBeenSet = true;
	}

	public boolean openedHasBeenSet() {
		return openedHasBeenSet;
	}

	private long opened;
	private boolean openedHasBeenSet = false;
	// }}}
	// Field billDay {{{
	public int getBillDay() {
		return this.billDay;
	}

	public void setBillDay(int billDay) {
		this.billDay = billDay;
		this.billDayHasBeenSet = true;
	}

	public boolean billDayHasBeenSet() {
		return billDayHasBeenSet;
	}

	private int billDay;
	private boolean billDayHasBeenSet = false;
	// }}}
	// Field balance {{{
	public double getBalance() {
		return this.balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
		this.balanceHasBeenSet = true;
	}

	public boolean balanceHasBeenSet() {
		return balanceHasBeenSet;
	}

	private double balance;
	private boolean balanceHasBeenSet = false;
	// }}}
	// Field balanceUpdatedTimestamp {{{
	public long getBalanceUpdatedTimestamp() {
		return this.balanceUpdatedTimestamp;
	}

	public void setBalanceUpdatedTimestamp(long balanceUpdatedTimestamp) {
		this.balanceUpdatedTimestamp = balanceUpdatedTimestamp;
		this.balanceUpdatedTimestampHasBeenSet = true;
	}

	public boolean balanceUpdatedTimestampHasBeenSet() {
		return balanceUpdatedTimestampHasBeenSet;
	}

	private long balanceUpdatedTimestamp;
	private boolean balanceUpdatedTimestampHasBeenSet = false;
	// }}}
	// Field maxBalance {{{
	public Double getMaxBalance() {
		return maxBalance;
	}

	public void setMaxBalance(Double maxBalance) {
		this.maxBalance = maxBalance;
		this.maxBalanceHasBeenSet = true;
	}

	public boolean maxBalanceHasBeenSet() {
		return maxBalanceHasBeenSet;
	}

	/**
	 * Unlike balance this is a nullable Double, so null can be stored; isIdentical and hashCode
	 * handle the null case explicitly.
	 */
	private Double maxBalance;
	private boolean maxBalanceHasBeenSet = false;
	// }}}
	// Field flags {{{
	public long getFlags() {
		return this.flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
		this.flagsHasBeenSet = true;
	}

	public boolean flagsHasBeenSet() {
		return flagsHasBeenSet;
	}

	private long flags;
	private boolean flagsHasBeenSet = false;
	// }}}
	// Field PrunerProfile {{{
	public PrunerProfileValue getPrunerProfile() {
		return PrunerProfile;
	}

	public void setPrunerProfile(PrunerProfileValue PrunerProfile) {
		this.PrunerProfile = PrunerProfile;
		this.PrunerProfileHasBeenSet = true;
	}

	private PrunerProfileValue PrunerProfile;
	private boolean PrunerProfileHasBeenSet = false;
	// }}}
	// Field Contact {{{
	public ContactValue getContact() {
		return Contact;
	}

	public void setContact(ContactValue Contact) {
		this.Contact = Contact;
		this.ContactHasBeenSet = true;
	}

	private ContactValue Contact;
	private boolean ContactHasBeenSet = false;
	// }}}
	// Field AcctStmt {{{
	private Collection AcctStmts = new ArrayList();
	/**
	 * Trackers since the last cleanAcctStmt: added holds new statements not yet removed, onceAdded
	 * remembers statements that addAcctStmt took as new, removed holds taken-out statements that
	 * were not new, and updated holds existing ones changed or put back.
	 */
	protected Collection addedAcctStmts = new ArrayList();
	protected Collection onceAddedAcctStmts = new ArrayList();
	protected Collection removedAcctStmts = new ArrayList();
	protected Collection updatedAcctStmts = new ArrayList();

	public Collection getAddedAcctStmts() {
		return addedAcctStmts;
	}

	public Collection getOnceAddedAcctStmts() {
		return onceAddedAcctStmts;
	}

	public Collection getRemovedAcctStmts() {
		return removedAcctStmts;
	}

	public Collection getUpdatedAcctStmts() {
		return updatedAcctStmts;
	}

	/**
	 * Copies the given contents into the existing list instead of replacing it, so a collection
	 * returned earlier by the getter sees the change; a null argument fails inside addAll.
	 */
	public void setAddedAcctStmts(Collection addedAcctStmts) {
		this.addedAcctStmts.clear();
		this.addedAcctStmts.addAll(addedAcctStmts);
	}

	public void setOnceAddedAcctStmts(Collection onceAddedAcctStmts) {
		this.onceAddedAcctStmts.clear();
		this.onceAddedAcctStmts.addAll(onceAddedAcctStmts);
	}

	public void setRemovedAcctStmts(Collection removedAcctStmts) {
		this.removedAcctStmts.clear();
		this.removedAcctStmts.addAll(removedAcctStmts);
	}

	public void setUpdatedAcctStmts(Collection updatedAcctStmts) {
		this.updatedAcctStmts.clear();
		this.updatedAcctStmts.addAll(updatedAcctStmts);
	}

	public AcctStmtLightValue[] getAcctStmts() {
		// Builds a new array on each call, so changing the array leaves the list alone; the result
		// is never null, and an empty list gives an empty array.
		return ((AcctStmtLightValue[])AcctStmts.toArray(new AcctStmtLightValue[AcctStmts.size()]));
	}

	/**
	 * Replaces the list contents without touching any tracker, so statements loaded this way count
	 * as existing rather than added; a null array fails when its length is read.
	 */
	public void setAcctStmts(AcctStmtLightValue[] AcctStmts) {
		this.AcctStmts.clear();
		for(int i=0; i<AcctStmts.length; i++) {
			this.AcctStmts.add(AcctStmts[i]);
		}
	}

	/**
	 * Empties the statement list only; the trackers keep their contents.
	 */
	public void clearAcctStmts() {
		AcctStmts.clear();
	}

	/**
	 * Always appends, so the same statement can sit in the list twice, while the trackers check
	 * contains first and hold it once. Example: statement S loaded by setAcctStmts and then passed
	 * to removeAcctStmt lands in removed; addAcctStmt(S) takes it out of removed and, since S is
	 * not in onceAdded, puts it in updated. A fresh statement T goes into both onceAdded and
	 * added.
	 */
	public void addAcctStmt(AcctStmtLightValue added) {
		AcctStmts.add(added);
		if(removedAcctStmts.contains(added)) {
			removedAcctStmts.remove(added);
			if(onceAddedAcctStmts.contains(added)) {
				if(!addedAcctStmts.contains(added)) {
					addedAcctStmts.add(added);
				}
			} else {
				if(!updatedAcctStmts.contains(added)) {
					updatedAcctStmts.add(added);
				}
			}
		} else {
			if(!onceAddedAcctStmts.contains(added)) {
				onceAddedAcctStmts.add(added);
			}
			if(!addedAcctStmts.contains(added)) {
				addedAcctStmts.add(added);
			}
		}
	}

	/**
	 * Removes one occurrence from the list. A statement still in added was new since the last
	 * clean, so it is simply dropped from added and never reaches removed; any other goes into
	 * removed once. Example: addAcctStmt(T) then removeAcctStmt(T) leaves T in neither added nor
	 * removed, though onceAdded still holds it.
	 */
	public void removeAcctStmt(AcctStmtLightValue removed) {
		AcctStmts.remove(removed);
		if(addedAcctStmts.contains(removed)) {
			addedAcctStmts.remove(removed);
		} else {
			if(!removedAcctStmts.contains(removed)) {
				removedAcctStmts.add(removed);
			}
		}
		// A removed statement has no pending update left, so it also leaves updated.
		if(updatedAcctStmts.contains(removed)) {
			updatedAcctStmts.remove(removed);
		}
	}

	/**
	 * Leaves the statement list as it is; a statement already in added is not put into updated as
	 * well, and any other joins updated once.
	 */
	public void updateAcctStmt(AcctStmtLightValue updated) {
		if(!updatedAcctStmts.contains(updated) && !addedAcctStmts.contains(updated)) {
			updatedAcctStmts.add(updated);
		}
		// An update cancels a pending removal in the trackers only; the list itself is not changed
		// here.
		if(removedAcctStmts.contains(updated)) {
			removedAcctStmts.remove(updated);
		}
	}

	/**
	 * Swaps in new lists rather than clearing the old ones, so collections a caller got from the
	 * getters before this call keep their contents.
	 */
	public void cleanAcctStmt() {
		addedAcctStmts = new ArrayList();
		onceAddedAcctStmts = new ArrayList();
		removedAcctStmts = new ArrayList();
		updatedAcctStmts = new ArrayList();
	}

	public void copyAcctStmtsFrom(AccountValue from) {
		// Shares the other value's list object, so later edits through either value show in both;
		// the trackers are left as they are.
		AcctStmts = from.AcctStmts;
	}

	// }}}

	private Long pk;

	/**
	 * Prints only the scalar fields; profile, contact and statements are left out.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		sb.append("id=" + getId());
		sb.append(" entityVersion=" + getEntityVersion());
		sb.append(" profileId=" + getProfileId());
		sb.append(" num=" + getNum());
		sb.append(" billingCode=" + getBillingCode());
		sb.append(" opened=" + getOpened());
		sb.append(" billDay=" + getBillDay());
		sb.append(" balance=" + getBalance());
		sb.append(" balanceUpdatedTimestamp=" + getBalanceUpdatedTimestamp());
		sb.append(" maxBalance=" + getMaxBalance());
		sb.append(" flags=" + getFlags());
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Identity means id was set at some point, even if it was set to null.
	 */
	protected boolean hasIdentity() {
		return idHasBeenSet ;
	}

	/**
	 * Requires identity on both sides, then matches id and, through isIdentical, every other field
	 * including profile, contact and statements. Example: two default-constructed values with the
	 * same field contents are unequal unless they are the same object.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true ;
		if (!hasIdentity())
			return false ;
		if (other instanceof AccountValue) {
			AccountValue that = (AccountValue) other ;
			if (!that.hasIdentity()) {
				return false ;
			}
			boolean lEquals = true ;
			if( this.id == null ) {
				lEquals = lEquals && ( that.id == null );
			} else {
				lEquals = lEquals && this.id.equals( that.id );
			}
			lEquals = lEquals && isIdentical(that);
			return lEquals;
		}
		return false ;
	}
	
	/**
	 * Compares every field except id, using equals for objects with null matching only null and ==
	 * for primitives; statements are compared element by element in list order, so the same
	 * statements in another order do not match.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof AccountValue) {
			AccountValue that = (AccountValue) other ;
			boolean lEquals = true ;
			if( this.entityVersion == null ) {
				lEquals = lEquals && ( that.entityVersion == null );
			} else {
				lEquals = lEquals && this.entityVersion.equals( that.entityVersion );
			}
			if( this.profileId == null ) {
				lEquals = lEquals && ( that.profileId == null );
			} else {
				lEquals = lEquals && this.profileId.equals( that.profileId );
			}
			if( this.num == null ) {
				lEquals = lEquals && ( that.num == null );
			} else {
				lEquals = lEquals && this.num.equals( that.num );
			}
			if( this.billingCode == null ) {
				lEquals = lEquals && ( that.billingCode == null );
			} else {
				lEquals = lEquals && this.billingCode.equals( that.billingCode );
			}
			lEquals = lEquals && this.opened == that.opened ;
			lEquals = lEquals && this.billDay == that.billDay ;
			lEquals = lEquals && this.balance == that.balance ;
			lEquals = lEquals && this.balanceUpdatedTimestamp == that.balanceUpdatedTimestamp ;
			if( this.maxBalance == null ) {
				lEquals = lEquals && ( that.maxBalance == null );
			} else {
				lEquals = lEquals && this.maxBalance.equals( that.maxBalance );
			}
			lEquals = lEquals && this.flags == that.flags ;
			if( this.PrunerProfile == null ) {
				lEquals = lEquals && ( that.PrunerProfile == null );
			} else {
				lEquals = lEquals && this.PrunerProfile.equals( that.PrunerProfile );
			}
			if( this.Contact == null ) {
				lEquals = lEquals && ( that.Contact == null );
			} else {
				lEquals = lEquals && this.Contact.equals( that.Contact );
			}
			if( this.getAcctStmts() == null ) {
				lEquals = lEquals && ( that.getAcctStmts() == null );
			} else {
				lEquals = lEquals && Arrays.equals( this.getAcctStmts(), that.getAcctStmts() );
			}
			return lEquals;
		}
		return false ;
	}
	
	/**
	 * Combines the fields with the 17 and 37 multiply-add scheme, folding each long into an int by
	 * xoring its high and low halves: opened 0x100000001 becomes 0x100000000, whose int cast is 0.
	 * The balance is first turned into a long by doubleToLongBits, and the statement array is
	 * rebuilt on each call.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + (id != null ?  id.hashCode() : 0);
		result = 37 * result + (entityVersion != null ?  entityVersion.hashCode() : 0);
		result = 37 * result + (profileId != null ?  profileId.hashCode() : 0);
		result = 37 * result + (num != null ?  num.hashCode() : 0);
		result = 37 * result + (billingCode != null ?  billingCode.hashCode() : 0);
		result = 37 * result + (int)(opened ^ (opened >>> 32));
		result = 37 * result + billDay;
		long l = Double.doubleToLongBits(balance);
		result = 37 * result + (int)(l ^ (l >>> 32));
		result = 37 * result + (int)(balanceUpdatedTimestamp ^ (balanceUpdatedTimestamp >>> 32));
		result = 37 * result + (maxBalance != null ?  maxBalance.hashCode() : 0);
		result = 37 * result + (int)(flags ^ (flags >>> 32));
		result = 37 * result + (PrunerProfile != null ?  PrunerProfile.hashCode() : 0);
		result = 37 * result + (Contact != null ?  Contact.hashCode() : 0);
		result = 37 * result + (getAcctStmts() != null ?  Arrays.hashCode(getAcctStmts()) : 0);
		return result ;
	}
	
}
