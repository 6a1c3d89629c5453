/*
 * Declares storage operations for voicemail records held for a target Address, on top of those
 * inherited from CustomerTable. Records can be searched with a status filter and a field selector,
 * found by record id, created, updated, and counted by status. They can also be marked deleted
 * either by id or for a whole target, or removed as a batch of ids. A sanity check takes a fix
 * flag, and two queries return record ids by service id, one within a start and end range.
 */
package com.syratec.datamodel;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.util.Pair;

import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import javax.naming.NamingException;

public interface VoicemailTable extends CustomerTable {

	List<VoicemailValue> find(Address target, EnumSet<VMStatus> statusFilter, Selector<VoicemailField> selector, Boolean whereCond)
			throws DatabaseException;
	VoicemailValue findById(long rec_id) throws DatabaseException, VoicemailNotFoundException;

	void create(VoicemailValue recording) throws DatabaseException;
	void markDeleted(long entryId) throws DatabaseException, VoicemailNotFoundException;
	void markDeleted(Address target) throws DatabaseException;
	int remove(Collection<Long> recIds) throws DatabaseException;
	boolean update(VoicemailValue update) throws DatabaseException;
	Pair<Integer, Integer> count(Address target,
			EnumSet<VMStatus> statuses) throws DatabaseException;
	void sanityCheck(boolean fix) throws DatabaseException;
	Collection<Long> findRecsNotOnNas(long startDate, long endDate, long serviceId)
			throws NamingException, SQLException;
	Collection<Long> findIntervals(long serviceId) 
			throws NamingException, SQLException;
}
