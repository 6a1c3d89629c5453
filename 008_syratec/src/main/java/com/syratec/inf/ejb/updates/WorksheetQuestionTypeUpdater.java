/*
 * Converts the worksheet questions of the domain's campaigns to the latest question format. It
 * reads every pd_question row of those campaigns and deserializes the options map and
 * answer-criteria list from their MarshalledValue columns. It then passes a PDQuestionValue to
 * WorksheetConverter. When the converter reports a change and yields a data type, the row is
 * rewritten with the new data type, view type, criteria and options, and each field restriction
 * the converter produced is inserted and linked to the question. If a row fails, it is marked as a
 * single-line string question and the loop moves on to the next row.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.interfaces.AnswerCriteriaValue;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.FieldViewType;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.utils.WorksheetConverter;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.StrUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.jboss.invocation.MarshalledValue;

public class WorksheetQuestionTypeUpdater extends LocalDomainUpdater {
	public WorksheetQuestionTypeUpdater() {
		super(false, true);
	}

	/**
	 * All statements are prepared before the empty-campaign check, so the finally block closes
	 * them even on the early return.
	 */
	public void run() throws Exception {
		PreparedStatement updatePDQuestionStatement = null;
		PreparedStatement updatePDQuestionLastAttemptStatement = null;
		PreparedStatement newRestrictionStatement = null;
		PreparedStatement addRestrictionToQuestionStatement = null;
		Statement getIdStatement = null;
		ResultSet rs = null;
		try {
			String updatePDQuestionQuery = "UPDATE pd_question SET data_type=?, view_type=?, answer_criteria=?, options=? WHERE id=?";
			updatePDQuestionStatement = customerConn.prepareStatement(updatePDQuestionQuery);
			String updatePDQuestionLastAttemptQuery = "UPDATE pd_question SET data_type=?, view_type=? WHERE id=?";
			updatePDQuestionLastAttemptStatement = customerConn.prepareStatement(updatePDQuestionLastAttemptQuery);
			String newRestrictionQuery = "INSERT INTO crm_field_restriction VALUES (?, ?, ?)";
			newRestrictionStatement = customerConn.prepareStatement(newRestrictionQuery);
			String addRestrictionToQuestionQuery = "insert into pd_question_restrictions values (?,?)";
			addRestrictionToQuestionStatement = customerConn.prepareStatement(addRestrictionToQuestionQuery);
			getIdStatement = customerConn.createStatement();
			// Returning here avoids building an empty IN list, which would make the select invalid
			// SQL.
			if (domain.getCampaignIds().isEmpty())
				return;

			StringBuilder sqlQuery = new StringBuilder();
			sqlQuery.append("SELECT id, name, idx, type, description, options, answer_criteria " +
					"FROM pd_question WHERE pd_campaign_fk IN (");
			// Campaign ids are joined into the SQL text rather than bound; for example, ids 3 and
			// 7 give "IN (3,7)".
			sqlQuery.append(StrUtils.join(domain.getCampaignIds().iterator(), ",")).append(")");
			String sql = sqlQuery.toString();
			if (log.isDebugEnabled()) {
				log.debug("going to execute SQL statement: " + sql);
			}
			rs = customerStmt.executeQuery(sql);
			while (rs.next()) {
				// Declared outside the inner try so the catch block can use the id for its
				// fallback update.
				Long id = null;
				try {
					id = rs.getLong("id");
					String name = rs.getString("name");
					int idx = rs.getInt("idx");
					int type = rs.getInt("type");
					String description = rs.getString("description");
					Object obj;
					obj = rs.getObject("options");
					// A null column counts as "no options". Any other non-MarshalledValue type is
					// logged and the row is left untouched.
					if (obj == null || obj instanceof MarshalledValue) {
						MarshalledValue marshalledOptions = (MarshalledValue) obj;
						HashMap<String, Object> options = marshalledOptions!=null ? (HashMap<String, Object>) marshalledOptions.get() : null;
						obj = rs.getObject("answer_criteria");
						if (obj == null || obj instanceof MarshalledValue) {
							MarshalledValue marshalledAnswerCriteria = (MarshalledValue) obj;
							List<AnswerCriteriaValue> answerCriteria = marshalledAnswerCriteria != null ? (List<AnswerCriteriaValue>) marshalledAnswerCriteria.get() : null;
							if (log.isDebugEnabled()) {
								log.debug("question: id=" + id + ", type=" + type + ", options="
										+ String.valueOf(options));
							}
							PDQuestionValue q = new PDQuestionValue(id, name, idx, type, null, null, description, options, answerCriteria);
							// Rows for which the converter returns false are not written. Their
							// stored type, options and criteria stay as they were.
							if (WorksheetConverter.convertQuestionToLatestVersion(q)) {
								CRMFieldDataType dataType = q.getDataType();
								FieldViewType viewType = q.getViewType();
								// When the converter leaves the data type null, the row gets no
								// update and no restrictions.
								if (dataType != null) {
									updatePDQuestionStatement.setByte(1, dataType.getId());
									updatePDQuestionStatement.setByte(2, viewType.getDbId());
									// Criteria and options are wrapped back into MarshalledValue
									// so the columns keep the serialized form the read path above
									// expects.
									updatePDQuestionStatement.setObject(3, new MarshalledValue(q.getAnswerCriteria()));
									updatePDQuestionStatement.setObject(4, new MarshalledValue(q.getOptions()));
									updatePDQuestionStatement.setLong(5, id);
									updatePDQuestionStatement.execute();
									if (log.isDebugEnabled()) {
										log.debug("updating pd_question: id=" + id
												+ ", dataType=" + String.valueOf(dataType)
												+ ", viewType=" + String.valueOf(viewType)
										);
									}
									for (CRMFieldRestrictionValue r : q.getFieldRestrictions()) {
										if (log.isDebugEnabled()) {
											log.debug("going to add restriction to question id="
													+ id + ": " + r);
										}
										// Each restriction gets a fresh id before its insert, and
										// that same id is used in the link row below.
										Long restriction_id =
												getNextIdForTable(getIdStatement, "CRMFieldRestriction",
														"crm_field_restriction", true);
										// The insert has no column list, so the bind order must
										// match the column order of crm_field_restriction.
										newRestrictionStatement.setLong(1, restriction_id);
										newRestrictionStatement.setInt(2, r.getRestrictionType().getRestrictionTypeInternal());
										newRestrictionStatement.setString(3, r.getValue());
										newRestrictionStatement.execute();
										addRestrictionToQuestionStatement.setLong(1, id);
										addRestrictionToQuestionStatement.setLong(2, restriction_id);
										addRestrictionToQuestionStatement.execute();
										if (log.isDebugEnabled()) {
											log.debug("added restriction id=" + restriction_id +
													" to question id=" + id);
										}
									}
								}
							}
						} else {
							log.error("Wrong type of pd_question.answer_criteria column: " +
									obj.getClass().getSimpleName() +
									" instead of MarshalledValue");
						}
					} else {
						log.error("Wrong type of pd_question.options column: " +
								obj.getClass().getSimpleName() + " instead of MarshalledValue");
					}
				} catch (Throwable t) {
					// Catching Throwable also covers ClassCastException from the unchecked casts
					// of the deserialized values. The fallback sets only data_type and view_type
					// and leaves options and criteria unchanged.
					log.error("Failed to update question id=" + id + ", will set data_type=string", t);
					try {
						updatePDQuestionLastAttemptStatement.setByte(1, CRMFieldDataType.STRING.getId());
						updatePDQuestionLastAttemptStatement.setByte(2, FieldViewType.SINGLE_LINE.getDbId());
						updatePDQuestionLastAttemptStatement.setLong(3, id);
						updatePDQuestionLastAttemptStatement.execute();
					} catch (Throwable x) {
						// A failed fallback is only logged, so one bad row never stops the loop.
						log.error("Failed to set data_type=string", x);
					}
				}
			}
		} finally {
			SqlUtil.close(rs);
			SqlUtil.close(updatePDQuestionStatement);
			SqlUtil.close(updatePDQuestionLastAttemptStatement);
			SqlUtil.close(newRestrictionStatement);
			SqlUtil.close(addRestrictionToQuestionStatement);
			SqlUtil.close(getIdStatement);
		}
	}
}
