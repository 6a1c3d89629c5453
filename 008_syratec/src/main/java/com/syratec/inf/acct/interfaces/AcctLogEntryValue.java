/*
 * Carries one log entry's id, time, action code, amount and comment as a serializable value, with
 * each setter raising a HasBeenSet flag for its field. The key pk mirrors id through the
 * constructors, setId and setPrimaryKey, and equals accepts only values whose id has been set.
 */
package com.syratec.inf.acct.interfaces;

import java.io.Serializable;

 /** 
 * Value object for AcctLogEntry.
 */
public class AcctLogEntryValue implements Serializable {

	public AcctLogEntryValue() 	{ super(); }

	/**
	 * Marks all five fields as set, so the value has identity for equals even when id is null.
	 */
	public AcctLogEntryValue(
		Long id,
		long time,
		int action,
		double amount,
		String comment
	) {
		this.id = id;
		this.idHasBeenSet = true;
		this.time = time;
		this.timeHasBeenSet = true;
		this.action = action;
		this.actionHasBeenSet = true;
		this.amount = amount;
		this.amountHasBeenSet = true;
		this.comment = comment;
		this.commentHasBeenSet = true;
		this.pk = getId();
	}

	/**
	 * Copies every field and marks all of them set, whatever the source's flags were.
	 */
	public AcctLogEntryValue(AcctLogEntryValue otherValue) {
		this.id = otherValue.id;
		this.idHasBeenSet = true;
		this.time = otherValue.time;
		this.timeHasBeenSet = true;
		this.action = otherValue.action;
		this.actionHasBeenSet = true;
		this.amount = otherValue.amount;
		this.amountHasBeenSet = true;
		this.comment = otherValue.comment;
		this.commentHasBeenSet = true;
		this.pk = getId();
	}

	public Long getPrimaryKey() {
		return pk;
	}

	/**
	 * Goes through setId so that id, pk and idHasBeenSet change together.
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
		// Keeps pk equal to id, since getPrimaryKey reads pk while equals and hashCode read id.
		this.pk = id;
	}

	public boolean idHasBeenSet() {
		return idHasBeenSet;
	}

	private Long id;
	private boolean idHasBeenSet = false;
	// }}}
	// Field time {{{
	public long getTime() {
		return this.time;
	}

	public void setTime(long time) {
		this.time = time;
		this.timeHasBeenSet = true;
	}

	public boolean timeHasBeenSet() {
		return timeHasBeenSet;
	}

	private long time;
	private boolean timeHasBeenSet = false;
	// }}}
	// Field action {{{
	public int getAction() {
		return this.action;
	}

	public void setAction(int action) {
		this.action = action;
		this.actionHasBeenSet = true;
	}

	public boolean actionHasBeenSet() {
		return actionHasBeenSet;
	}

	private int action;
	private boolean actionHasBeenSet = false;
	// }}}
	// Field amount {{{
	public double getAmount() {
		return this.amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
		this.amountHasBeenSet = true;
	}

	public boolean amountHasBeenSet() {
		return amountHasBeenSet;
	}

	private double amount;
	private boolean amountHasBeenSet = false;
	// }}}
	// Field comment {{{
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
		this.commentHasBeenSet = true;
	}

	public boolean commentHasBeenSet() {
		return commentHasBeenSet;
	}

	private String comment;
	private boolean commentHasBeenSet = false;
	// }}}

	private Long pk;

	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		sb.append("id=" + getId());
		sb.append(" time=" + getTime());
		sb.append(" action=" + getAction());
		sb.append(" amount=" + getAmount());
		sb.append(" comment=" + getComment());
		sb.append('}');
		return sb.toString();
	}

	protected boolean hasIdentity() {
		return idHasBeenSet ;
	}

	/**
	 * Needs identity on both sides, then matches id and, through isIdentical, time, action, amount
	 * and comment; a value whose id was never set equals only itself.
	 */
	public boolean equals(Object other) {
		if (this == other)
			return true ;
		if (!hasIdentity())
			return false ;
		if (other instanceof AcctLogEntryValue) {
			AcctLogEntryValue that = (AcctLogEntryValue) other ;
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
	 * Skips id; comment is matched with null equal only to null, and amount is compared with == as
	 * a primitive double.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof AcctLogEntryValue) {
			AcctLogEntryValue that = (AcctLogEntryValue) other ;
			boolean lEquals = true ;
			lEquals = lEquals && this.time == that.time ;
			lEquals = lEquals && this.action == that.action ;
			lEquals = lEquals && this.amount == that.amount ;
			if( this.comment == null ) {
				lEquals = lEquals && ( that.comment == null );
			} else {
				lEquals = lEquals && this.comment.equals( that.comment );
			}
			return lEquals;
		}
		return false ;
	}
	
	/**
	 * Each long is folded by xoring its high half into its low half before the 17 and 37 mix: time
	 * 0x200000003 becomes 0x200000001, whose int cast is 1. The amount is hashed through
	 * doubleToLongBits first.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + (id != null ?  id.hashCode() : 0);
		result = 37 * result + (int)(time ^ (time >>> 32));
		result = 37 * result + action;
		long l = Double.doubleToLongBits(amount);
		result = 37 * result + (int)(l ^ (l >>> 32));
		result = 37 * result + (comment != null ?  comment.hashCode() : 0);
		return result ;
	}
	
}
