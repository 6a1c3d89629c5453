/*
 * Sets flag bits on existing PSTN participant rows of one customer's CDR data using two UPDATE
 * statements run in order on customerStmt. Each statement joins participants to their session, the
 * session's disposition and the PSTN detail row, taking table names from the inherited getters.
 * Because they only OR bits into flags, running them again leaves matched rows unchanged.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.cdr.interfaces.CallType;

public class CDRPSTNFlagsUpdater extends LocalDomainUpdater
{
	public CDRPSTNFlagsUpdater()
	{
		super(false, true);
	}
	@Override
	public void run() throws Exception
	{
		try
		{
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE ").append(getParticipantTableName()).append(' ');
			sql.append("pstn_part JOIN ").append(getCDRSessionTableName()).append(' ');
				sql.append("sess ON sess.id=pstn_part.session_fk JOIN ");
			sql.append("pd_disposition disp ON disp.id=sess.disposition_fk JOIN ");
			sql.append(getPSTNTableName()).append(' ');
				// The first flag goes only to participants of type 1 whose PSTN call type is
				// preview, outbound or autodial. They must also have talked, have a disposition
				// that is neither -5 nor -7, and have a disposition lacking the tested flag bit.
				sql.append("pstn ON pstn.participant_fk=pstn_part.id SET pstn_part.flags = pstn_part.flags | ").append(8796093022208L).append(' ');
			sql.append("WHERE pstn_part.participant_type_fk=").append(1).append(' ');
			sql.append(" AND pstn.cdr_call_type_fk IN (")
				.append(CallType.PREVIEW.getId()).append(", ")
				.append(CallType.OUTBOUND.getId()).append(", ")
				.append(CallType.AUTODIAL.getId())
				.append(") ");
				//only outgoing-initiated calls
			sql.append("AND pstn.talk_duration>0 ");
				//only connected calls
			sql.append(" AND sess.disposition_fk!=").append(-5);
			sql.append(" AND sess.disposition_fk!=").append(-7);
			sql.append(" AND (disp.flags&").append(137438953472L).append(")=0"); 
			String sqlStr = sql.toString();
			log.debug("Going to execute "+sqlStr);
			customerStmt.executeUpdate(sqlStr);
			sql = new StringBuilder();
			sql.append("UPDATE ").append(getParticipantTableName()).append(' ');
			sql.append("pstn_part JOIN ").append(getCDRSessionTableName()).append(' ');
				sql.append("sess ON sess.id=pstn_part.session_fk JOIN ");
			sql.append("pd_disposition disp ON disp.id=sess.disposition_fk JOIN ");
			sql.append(getPSTNTableName()).append(' ');
				// The second flag uses a wider call-type list that adds inbound, and matches only
				// sessions whose disposition is exactly -5.
				sql.append("pstn ON pstn.participant_fk=pstn_part.id SET pstn_part.flags = pstn_part.flags | ").append(2199023255552L).append(' ');
			sql.append("WHERE pstn_part.participant_type_fk=").append(1).append(' ');
			sql.append(" AND pstn.cdr_call_type_fk IN (")
				.append(CallType.PREVIEW.getId()).append(", ")
				.append(CallType.OUTBOUND.getId()).append(", ")
				.append(CallType.AUTODIAL.getId()).append(", ")
				.append(CallType.INBOUND.getId())
				.append(") ");
			sql.append("AND sess.disposition_fk = ").append(-5);
			sqlStr = sql.toString();
			log.debug("Going to execute "+sqlStr);
			customerStmt.executeUpdate(sqlStr);
		}
		catch (Exception e)
		{
			// The error is logged and rethrown so the caller sees the failure, though the first
			// update may already have been applied.
			log.error("Unexpected error!", e);
			throw  e;
		}
	}
}
