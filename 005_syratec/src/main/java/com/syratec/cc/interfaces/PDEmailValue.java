/*
 * Serializable value object for an email action: destination address or CRM field id, from prefix,
 * reply-to, subject template, send flags, a template file and attachment files. Beside the live
 * attachment collection it keeps four tracking lists. addPDEmailAttachment,
 * removePDEmailAttachment and updatePDEmailAttachment adjust those lists, so a caller can see
 * which attachments changed until cleanPDEmailAttachment resets them. Equality needs non-null ids
 * on both sides plus identical content.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.util.ArrayList;
import java.util.Collection;

public class PDEmailValue implements java.io.Serializable, IdObject<java.lang.Long> {

	public PDEmailValue() {
	}

	public PDEmailValue(java.lang.Long id, String to, String fromPrefix, java.lang.Long toCRMFieldId, String replyTo,
			long flags, String subject) {
		this.id = id;
		this.to = to;
		this.fromPrefix = fromPrefix;
		this.toCRMFieldId = toCRMFieldId;
		this.replyTo = replyTo;
		this.flags = flags;
		this.subject = subject;
	}

	/**
	 * Shares the other value's attachment collection rather than copying it, so an add or remove
	 * through either object changes both. The tracking lists are not copied; the new object starts
	 * with its own empty ones.
	 */
	public PDEmailValue(PDEmailValue otherValue) {
		this.id = otherValue.id;
		this.to = otherValue.to;
		this.fromPrefix = otherValue.fromPrefix;
		this.toCRMFieldId = otherValue.toCRMFieldId;
		this.replyTo = otherValue.replyTo;
		this.flags = otherValue.flags;
		this.subject = otherValue.subject;
		this.Template = otherValue.Template;
		this.PDEmailAttachments = otherValue.PDEmailAttachments;
	}

	/**
	 * PDEmail id
	 */
	@Override
	public java.lang.Long getId() {
		return id;
	}

	public void setId(java.lang.Long id) {
		this.id = id;
	}

	/**
	 * Email address destination
	 */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * From prefix
	 */
	public String getFromPrefix() {
		return fromPrefix;
	}

	public void setFromPrefix(String fromPrefix) {
		this.fromPrefix = fromPrefix;
	}

	/**
	 * Select CRM field as this email address destination
	 */
	public java.lang.Long getToCRMFieldId() {
		return toCRMFieldId;
	}

	public void setToCRMFieldId(java.lang.Long toCRMFieldId) {
		this.toCRMFieldId = toCRMFieldId;
	}

	/**
	 * Reply to email address
	 */
	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = replyTo;
	}

	/**
	 * Email send flags settings.
	 */
	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	/**
	 * Email subject template
	 */
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public PDEmailUploadedFileValue getTemplate() {
		return Template;
	}

	public void setTemplate(PDEmailUploadedFileValue Template) {
		this.Template = Template;
	}

	/**
	 * Attachments added and not removed since the last reset; this list and the three below are
	 * kept in step only by the add, remove and update methods.
	 */
	protected Collection<PDEmailUploadedFileValue> addedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();
	/**
	 * Holds everything passed to addPDEmailAttachment while it was not pending removal. Nothing is
	 * taken out except by the reset or its setter, so a later re-add is recognised.
	 */
	protected Collection<PDEmailUploadedFileValue> onceAddedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();
	protected Collection<PDEmailUploadedFileValue> removedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();
	protected Collection<PDEmailUploadedFileValue> updatedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();

	public Collection<PDEmailUploadedFileValue> getAddedPDEmailAttachments() {
		return addedPDEmailAttachments;
	}

	public Collection<PDEmailUploadedFileValue> getOnceAddedPDEmailAttachments() {
		return onceAddedPDEmailAttachments;
	}

	public java.util.Collection<PDEmailUploadedFileValue> getRemovedPDEmailAttachments() {
		return removedPDEmailAttachments;
	}

	public java.util.Collection<PDEmailUploadedFileValue> getUpdatedPDEmailAttachments() {
		return updatedPDEmailAttachments;
	}

	/**
	 * These setters refill the existing list instead of replacing it, so a list obtained earlier
	 * from the getter stays live.
	 */
	public void setAddedPDEmailAttachments(java.util.Collection<PDEmailUploadedFileValue> addedPDEmailAttachments) {
		this.addedPDEmailAttachments.clear();
		this.addedPDEmailAttachments.addAll(addedPDEmailAttachments);
	}

	public void setOnceAddedPDEmailAttachments(java.util.Collection<PDEmailUploadedFileValue> onceAddedPDEmailAttachments) {
		this.onceAddedPDEmailAttachments.clear();
		this.onceAddedPDEmailAttachments.addAll(onceAddedPDEmailAttachments);
	}

	public void setRemovedPDEmailAttachments(java.util.Collection<PDEmailUploadedFileValue> removedPDEmailAttachments) {
		this.removedPDEmailAttachments.clear();
		this.removedPDEmailAttachments.addAll(removedPDEmailAttachments);
	}

	public void setUpdatedPDEmailAttachments(java.util.Collection<PDEmailUploadedFileValue> updatedPDEmailAttachments) {
		this.updatedPDEmailAttachments.clear();
		this.updatedPDEmailAttachments.addAll(updatedPDEmailAttachments);
	}

	private Collection<PDEmailUploadedFileValue> PDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();

	/**
	 * Returns a new array on each call; writing into it does not change the collection.
	 */
	public PDEmailUploadedFileValue[] getPDEmailAttachments() {
		return PDEmailAttachments.toArray(new PDEmailUploadedFileValue[PDEmailAttachments
				.size()]);
	}

	/**
	 * Refills the collection without touching any tracking list; a null array throws
	 * NullPointerException in the loop.
	 */
	public void setPDEmailAttachments(PDEmailUploadedFileValue[] PDEmailAttachments) {
		this.PDEmailAttachments.clear();
		for (PDEmailUploadedFileValue pdEmailAttachment : PDEmailAttachments) {
			this.PDEmailAttachments.add(pdEmailAttachment);
		}
	}

	public void clearPDEmailAttachments() {
		PDEmailAttachments.clear();
	}

	/**
	 * Appends without a duplicate check, then classifies the item. Example: a new file Y is not
	 * pending removal, so it goes into once added and added. An existing file X that was removed
	 * earlier is pending removal but not once added, so it leaves removed and enters updated. The
	 * net result is an update rather than a delete plus an insert.
	 */
	public void addPDEmailAttachment(PDEmailUploadedFileValue added) {
		// Putting/removing new elements in the Collection
		PDEmailAttachments.add(added);
		// Updating added/once added/removed/updated list
		if (removedPDEmailAttachments.contains(added)) {
			// If the element was first removed
			removedPDEmailAttachments.remove(added);
			// An item that is removed yet once added was added during this tracking period, so
			// putting it back counts as added again.
			if (onceAddedPDEmailAttachments.contains(added)) {
				if (!addedPDEmailAttachments.contains(added)) {
					// the element was once added then removed => added again
					addedPDEmailAttachments.add(added);
				}
			} else {
				if (!updatedPDEmailAttachments.contains(added)) {
					// the element was removed then added => update
					updatedPDEmailAttachments.add(added);
				}
			}
		} else {
			// Added
			if (!onceAddedPDEmailAttachments.contains(added)) {
				onceAddedPDEmailAttachments.add(added);
			}
			if (!addedPDEmailAttachments.contains(added)) {
				addedPDEmailAttachments.add(added);
			}
		}
	}

	/**
	 * Either cancels a pending add or records a removal. Example: a new file Y that is added and
	 * then removed leaves added empty and is never reported as removed. An existing file X that is
	 * removed twice appears in removed only once.
	 */
	public void removePDEmailAttachment(PDEmailUploadedFileValue removed) {
		// Putting/removing new elements in the Collection
		PDEmailAttachments.remove(removed);
		// Updating added/once added/removed/updated list
		if (addedPDEmailAttachments.contains(removed)) {
			addedPDEmailAttachments.remove(removed);
		} else {
			if (!removedPDEmailAttachments.contains(removed)) {
				removedPDEmailAttachments.add(removed);
			}
		}
		// A removed attachment is not also reported as updated.
		if (updatedPDEmailAttachments.contains(removed)) {
			updatedPDEmailAttachments.remove(removed);
		}
	}

	/**
	 * Marks an in-place change unless the item is already marked or still in the added list, so
	 * this method never puts one item in both lists. It also cancels a pending removal, but it
	 * does not put the item back into the attachment collection.
	 */
	public void updatePDEmailAttachment(PDEmailUploadedFileValue updated) {
		// Updating the updated/removed tracking lists
		if (!updatedPDEmailAttachments.contains(updated) && !addedPDEmailAttachments.contains(updated)) {

			updatedPDEmailAttachments.add(updated);
		}
		if (removedPDEmailAttachments.contains(updated)) {
			removedPDEmailAttachments.remove(updated);
		}
	}

	/**
	 * Assigns fresh lists instead of clearing the old ones, so lists fetched earlier through a
	 * getter keep their contents and are detached from this object. The attachment collection is
	 * left as it is.
	 */
	public void cleanPDEmailAttachment() {
		this.addedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();
		this.onceAddedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();
		this.removedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();
		this.updatedPDEmailAttachments = new ArrayList<PDEmailUploadedFileValue>();
	}

	/**
	 * Shares the other value's collection object, so later changes through either value affect
	 * both; the tracking lists are untouched.
	 */
	public void copyPDEmailAttachmentsFrom(PDEmailValue from) {
		this.PDEmailAttachments = from.PDEmailAttachments;
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		out.append("id=").append(getId());
		out.append(" ");
		out.append("to=").append(getTo());
		out.append(" ");
		out.append("fromPrefix=").append(getFromPrefix());
		out.append(" ");
		out.append("toCRMFieldId=").append(getToCRMFieldId());
		out.append(" ");
		out.append("replyTo=").append(getReplyTo());
		out.append(" ");
		out.append("flags=").append(getFlags());
		out.append(" ");
		out.append("subject=").append(getSubject());
		out.append('}');
		return out.toString();
	}

	protected boolean hasIdentity() {
		return id != null;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// An object without an id equals only itself, even when its content matches another.
		if (!hasIdentity()) {
			return false;
		}
		if (other instanceof PDEmailValue) {
			PDEmailValue that = (PDEmailValue) other;
			if (!that.hasIdentity()) {
				return false;
			}
			boolean lEquals = true;
			if (this.id == null) {
				lEquals = lEquals && that.id == null;
			} else {
				lEquals = lEquals && this.id.equals(that.id);
			}

			lEquals = lEquals && this.isIdentical(that);
			return lEquals;
		} else {
			return false;
		}
	}

	/**
	 * Compares content without the id, treating null as equal only to null. Attachments go through
	 * Arrays.equals, so the same files in another order are not identical.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof PDEmailValue) {
			PDEmailValue that = (PDEmailValue) other;
			boolean lEquals = true;
			if (this.to == null) {
				lEquals = lEquals && that.to == null;
			} else {
				lEquals = lEquals && this.to.equals(that.to);
			}

			if (this.fromPrefix == null) {
				lEquals = lEquals && that.fromPrefix == null;
			} else {
				lEquals = lEquals && this.fromPrefix.equals(that.fromPrefix);
			}

			if (this.toCRMFieldId == null) {
				lEquals = lEquals && that.toCRMFieldId == null;
			} else {
				lEquals = lEquals && this.toCRMFieldId.equals(that.toCRMFieldId);
			}

			if (this.replyTo == null) {
				lEquals = lEquals && that.replyTo == null;
			} else {
				lEquals = lEquals && this.replyTo.equals(that.replyTo);
			}

			lEquals = lEquals && this.flags == that.flags;

			if (this.subject == null) {
				lEquals = lEquals && that.subject == null;
			} else {
				lEquals = lEquals && this.subject.equals(that.subject);
			}
			if (this.Template == null) {
				lEquals = lEquals && that.Template == null;
			} else {
				lEquals = lEquals && this.Template.equals(that.Template);
			}
			if (this.getPDEmailAttachments() == null) {
				lEquals = lEquals && that.getPDEmailAttachments() == null;
			} else {
				lEquals = lEquals && java.util.Arrays.equals(this.getPDEmailAttachments(),
						that.getPDEmailAttachments());
			}
			return lEquals;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
		result = 37 * result + (this.to != null ? this.to.hashCode() : 0);
		result = 37 * result + (this.fromPrefix != null ? this.fromPrefix.hashCode() : 0);
		result = 37 * result + (this.toCRMFieldId != null ? this.toCRMFieldId.hashCode() : 0);
		result = 37 * result + (this.replyTo != null ? this.replyTo.hashCode() : 0);
		// Folds the 64-bit flags into an int. For 0x100000001, XOR with its high half 0x1 gives
		// 0x100000000, whose int cast contributes 0.
		result = 37 * result + (int) (this.flags ^ (this.flags >>> 32));
		result = 37 * result + (this.subject != null ? this.subject.hashCode() : 0);
		result = 37 * result + (this.Template != null ? this.Template.hashCode() : 0);
		// Uses the list hash, so the result depends on attachment order, just as isIdentical does.
		result = 37 * result + (this.PDEmailAttachments != null ? this.PDEmailAttachments.hashCode() : 0);

		return result;
	}

	private java.lang.Long id;
	private String to;
	private String fromPrefix;
	private java.lang.Long toCRMFieldId;
	private String replyTo;
	private long flags;
	private String subject;
	private PDEmailUploadedFileValue Template;

}
