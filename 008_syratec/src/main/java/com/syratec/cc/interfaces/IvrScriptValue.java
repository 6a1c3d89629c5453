/*
 * Serializable value object for an IVR script: id, name, description, script data in data1, a
 * backup copy, version, flags and a list of related light script values. Besides that current
 * list, it tracks changes in four side lists (added, once added, removed, updated). addIvrScript,
 * removeIvrScript and updateIvrScript keep these lists consistent until cleanIvrScript resets
 * them. Equality needs a non-null id and compares content fields. The mark methods keep three
 * status flags mutually exclusive.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.FlagsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class IvrScriptValue extends NamedValue implements Serializable, NamedIdObject<Long> {

	private Long id;
	private String name;
	private String description;
	private String data1;
	private String backup;
	private long flags;
	private int version;
	/**
	 * The copy constructor and copyIvrScriptsFrom share this list instance rather than copying it,
	 * so edits through one object show in the other.
	 */
	private Collection<IvrScriptLightValue> IvrScripts = new ArrayList<IvrScriptLightValue>() ;

	public IvrScriptValue() {
	}

	public IvrScriptValue(Long id, String name, String description, String data, int curVersion) {
		// Flags start at 0, so no status flag is set.
		this(id, name, description, data, curVersion, 0);
	}

	public IvrScriptValue(Long id, String name, String description, String data, int curVersion, long flags) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.data1 = data;
		this.version = curVersion;
		this.flags = flags;
	}

	/**
	 * Copies every scalar field but shares the IvrScripts list. The four tracking lists are not
	 * copied, so the new object starts with empty ones.
	 */
	public IvrScriptValue(IvrScriptValue otherValue) {
		this.id = otherValue.id;
		this.name = otherValue.name;
		this.description = otherValue.description;
		this.data1 = otherValue.data1;
		this.backup = otherValue.backup;
		this.IvrScripts = otherValue.IvrScripts;
		this.version = otherValue.version;
		this.flags = otherValue.flags;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id)	{
		this.id = id;
	}

	public String getName()	{
		return this.name;
	}

	public void setName(String name)	{
		this.name = name;
	}

	public String getDescription()	{
		return this.description;
	}

	public void setDescription(String desc)	{
		this.description = desc;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data) {
		this.data1 = data;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getBackup() {
		return backup;
	}

	public void setBackup(String backup) {
		this.backup = backup;
	}

	public void resetBackup() {
		this.backup = null;
	}

	public long getFlags() {
		return flags;
	}

	public void setFlags(long flags) {
		this.flags = flags;
	}

	/**
	 * IvrScript relationship: added IvrScripts.
	 */
	protected Collection<IvrScriptLightValue> addedIvrScripts = new ArrayList<IvrScriptLightValue>();

	/**
	 * IvrScript relationship: added once IvrScripts.
	 */
	protected Collection<IvrScriptLightValue> onceAddedIvrScripts = new ArrayList<IvrScriptLightValue>();

	/**
	 * IvrScript relationship: removed IvrScripts.
	 */
	protected Collection<IvrScriptLightValue> removedIvrScripts = new ArrayList<IvrScriptLightValue>();

	/**
	 * IvrScript relationship: updated IvrScripts.
	 */
	protected Collection<IvrScriptLightValue> updatedIvrScripts = new ArrayList<IvrScriptLightValue>();

	public Collection<IvrScriptLightValue> getAddedIvrScripts() {
		return addedIvrScripts;
	}

	public Collection<IvrScriptLightValue> getOnceAddedIvrScripts() {
		return onceAddedIvrScripts;
	}

	public Collection<IvrScriptLightValue> getRemovedIvrScripts() {
		return removedIvrScripts;
	}

	public Collection<IvrScriptLightValue> getUpdatedIvrScripts() {
		return updatedIvrScripts;
	}

	public void setAddedIvrScripts(Collection<IvrScriptLightValue> addedIvrScripts) {
		// Clears and refills the existing list in place, so a collection returned earlier by the
		// getter sees the new content. A null argument throws NullPointerException from addAll.
		this.addedIvrScripts.clear();
		this.addedIvrScripts.addAll(addedIvrScripts);
	}

	public void setOnceAddedIvrScripts(Collection<IvrScriptLightValue> onceAddedIvrScripts) {
		this.onceAddedIvrScripts.clear();
		this.onceAddedIvrScripts.addAll(onceAddedIvrScripts);
	}

	public void setRemovedIvrScripts(Collection<IvrScriptLightValue> removedIvrScripts) {
		this.removedIvrScripts.clear();
		this.removedIvrScripts.addAll(removedIvrScripts);
	}

	public void setUpdatedIvrScripts(Collection<IvrScriptLightValue> updatedIvrScripts) {
		this.updatedIvrScripts.clear();
		this.updatedIvrScripts.addAll(updatedIvrScripts);
	}

	public IvrScriptLightValue[] getIvrScripts() {
		// Builds a new array on each call and never returns null, so changing the array does not
		// touch the list.
		return IvrScripts.toArray(new IvrScriptLightValue[IvrScripts.size()]);
	}

	public void setIvrScripts(IvrScriptLightValue[] IvrScripts){
		// Replaces the contents in place, so any object sharing this list sees the change. The
		// tracking lists are left as they are.
		this.IvrScripts.clear();
		for(int i=0;i<IvrScripts.length;i++){
			this.IvrScripts.add(IvrScripts[i]);
		}
	}

	public void clearIvrScripts(){
		IvrScripts.clear();
	}

	public void addIvrScript(IvrScriptLightValue added) {
		// The current list allows duplicates, and membership checks use
		// IvrScriptLightValue.equals. Re-adding a removed script undoes the removal. It goes back
		// to added if it was first added since the last reset, and otherwise to updated. Example:
		// pre-existing Y, remove Y gives removed{Y}, then add Y gives removed{} and updated{Y}. A
		// script never removed goes into both onceAdded and added.
		IvrScripts.add(added);
		if (removedIvrScripts.contains(added)) {
			removedIvrScripts.remove(added);
			if (onceAddedIvrScripts.contains(added)) {
				if (!addedIvrScripts.contains(added))
					addedIvrScripts.add(added);
			}
			else {
				if (!updatedIvrScripts.contains(added))
					updatedIvrScripts.add(added);
			}
		} else {
			if (!onceAddedIvrScripts.contains(added))
				onceAddedIvrScripts.add(added);
			if (!addedIvrScripts.contains(added))
				addedIvrScripts.add(added);
		}
	}

	public void removeIvrScript(IvrScriptLightValue removed) {
		// Removes one occurrence from the current list. A script added since the last reset just
		// drops out of added, leaving no net change. Any other script is recorded in removed. Any
		// pending update is dropped in both cases.
		IvrScripts.remove(removed);
		if (addedIvrScripts.contains(removed)) {
			addedIvrScripts.remove(removed);
		} else
			if (!removedIvrScripts.contains(removed))
				removedIvrScripts.add(removed);
		if (updatedIvrScripts.contains(removed))
			updatedIvrScripts.remove(removed);
	}

	public void updateIvrScript(IvrScriptLightValue updated) {
		// Skipped when the script is already in updated or in added, so an added entry is never
		// listed as updated too. It also clears a pending removal but, unlike addIvrScript, does
		// not put the script back in the current list.
		if ((!updatedIvrScripts.contains(updated)) && (!addedIvrScripts.contains(updated)))
			updatedIvrScripts.add(updated);
		if (removedIvrScripts.contains(updated))
			removedIvrScripts.remove(updated);
	}

	public void cleanIvrScript() {
		// Assigns new lists instead of clearing, so collections returned earlier by the getters
		// keep their old content. The current IvrScripts list is untouched.
		addedIvrScripts = new ArrayList<IvrScriptLightValue>();
		onceAddedIvrScripts = new ArrayList<IvrScriptLightValue>();
		removedIvrScripts = new ArrayList<IvrScriptLightValue>();
		updatedIvrScripts = new ArrayList<IvrScriptLightValue>();
	}

	public void copyIvrScriptsFrom(IvrScriptValue from) {
		// Shares the other object's list reference; later edits to either list affect both, and
		// the tracking lists are not changed.
		this.IvrScripts = from.IvrScripts;
	}

	public IvrScriptLightValue toLightValue() {
		// Carries only id, name and description.
		return new IvrScriptLightValue(id, name, description);
	}

	@Override
	public String toString() {
		// Omits backup, flags and the related scripts.
		StringBuilder out = new StringBuilder(256);
		out.append('{');
		out.append("id=");
		out.append(getId());
		out.append(" ");
		out.append("name=");
		out.append(getName());
		out.append(" ");
		out.append("description=");
		out.append(getDescription());
		out.append(" ");
		out.append("data1=");
		out.append(getData1());
		out.append(" ");
		out.append("version=");
		out.append(getVersion());
		out.append('}');
		return out.toString();
	}

	protected boolean hasIdentity()
	{
		// Only a non-null id counts as identity.
		return this.id != null;
	}

	@Override
	public boolean equals(Object other) {
		// An object with a null id equals only itself. Otherwise both ids must be non-null and
		// equal, and isIdentical must hold. Backup and flags are not compared.
		if (this == other)
			return true;
		else if (!hasIdentity()) 
			return false;
		else if (other instanceof IvrScriptValue) {
			IvrScriptValue that = (IvrScriptValue) other;
			if (that.hasIdentity() == false)
				return false;
			boolean lEquals = true;
			if(this.id == null)	{
				lEquals = lEquals && (that.id == null);
			} else	{
				lEquals = lEquals && this.id.equals(that.id);
			}
			//update with other fields
			lEquals = lEquals && isIdentical(that);
			return lEquals;
		} else {
			return false;
		}
	}

	public boolean isIdentical(Object other) {
		// Compares name, description, data1, the related scripts in order, and version. It ignores
		// id, backup, flags and the tracking lists, so two values with different ids can be
		// identical.
		if(other instanceof IvrScriptValue) {
			IvrScriptValue that = (IvrScriptValue) other;
			boolean lEquals = true;
			if(this.name == null)	{
				lEquals = lEquals && (that.name == null);
			} else	{
				lEquals = lEquals && this.name.equals(that.name);
			}
			if(this.description == null)	{
				lEquals = lEquals && (that.description == null);
			} else	{
				lEquals = lEquals && this.description.equals(that.description);
			}
			if(this.data1 == null)	{
				lEquals = lEquals && (that.data1 == null);
			} else	{
				lEquals = lEquals && this.data1.equals(that.data1);
			}
			if(this.getIvrScripts() == null)	{
				lEquals = lEquals && (that.getIvrScripts() == null);
			} else	{
				lEquals = lEquals && Arrays.equals(this.getIvrScripts(), that.getIvrScripts());
			}
			lEquals &= this.version == that.version;
			return lEquals;
		} else	{
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Uses id plus the same fields isIdentical compares, so equal objects get equal hashes.
		// Null fields add 0 and an empty related list adds Arrays.hashCode of an empty array,
		// which is 1. With id, name and description all null, the running value goes 17, 629,
		// 23273, and int products wrap on overflow.
		int result = 17;
		result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
		result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
		result = 37 * result + (this.description != null ? this.description.hashCode() : 0);
		result = 37 * result + (this.data1 != null ? this.data1.hashCode() : 0);
		result = 37 * result + (this.getIvrScripts() != null ? Arrays.hashCode(this.getIvrScripts()) : 0);
		result = 37 * result + this.version;
		return result;
	}

	// flag bits: 1 - auto updated, 2 - auto rolled back, 3 - rolled back forcibly
	public void markAsAutoUpdated() {
		// Each mark method sets at most one of bits 1 to 3 and clears the other two, so no more
		// than one status holds afterwards.
		setFlags(FlagsUtil.set(getFlags(), 1));
		setFlags(FlagsUtil.unset(getFlags(), 2));
		setFlags(FlagsUtil.unset(getFlags(), 3));
	}

	public void markAsAutoRolledBack() {
		setFlags(FlagsUtil.unset(getFlags(), 1));
		setFlags(FlagsUtil.set(getFlags(), 2));
		setFlags(FlagsUtil.unset(getFlags(), 3));
	}

	public void markAsRolledBackForcibly() {
		setFlags(FlagsUtil.unset(getFlags(), 1));
		setFlags(FlagsUtil.unset(getFlags(), 2));
		setFlags(FlagsUtil.set(getFlags(), 3));
	}

	public void markAsUpdatedByUser() {
		// Clears all three status bits, so isAutoUpdated returns false afterwards.
		setFlags(FlagsUtil.unset(getFlags(), 1));
		setFlags(FlagsUtil.unset(getFlags(), 2));
		setFlags(FlagsUtil.unset(getFlags(), 3));
	}

	public boolean isAutoUpdated() {
		// Tests only bit 1; the rolled-back states have no query method here and must be read from
		// getFlags.
		return FlagsUtil.isSet(getFlags(), 1);
	}
}
