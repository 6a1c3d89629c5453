/*
 * Collects change collectors for one audited transaction and writes their changes to the audit log
 * in one of two ways. logChanges() creates a transaction log record through the EJB local home and
 * lets each collector log itself against it. logChanges(Connection) turns the collectors into
 * object, field and relation change records, each given an id before anything is written, and
 * writes them as batched multi-row INSERT statements in parent-before-child order. Both methods
 * return early when no collected object reports a modification. Batch length is bounded by a
 * configurable value that is read through a cache with a one-minute time-to-live.
 */
package com.syratec.logging;

import com.syratec.cc.conf.CachedValue;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.logging.ejb.FieldLogInfoBean;
import com.syratec.logging.ejb.ObjectLogInfoBean;
import com.syratec.logging.ejb.RelationLogInfoBean;
import com.syratec.logging.exceptions.NullArgumentException;
import com.syratec.logging.interfaces.ITransactionChangesCollector;
import com.syratec.logging.interfaces.TransactionLogInfoLocal;
import com.syratec.logging.interfaces.TransactionLogInfoLocalHome;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;
import org.jfree.util.Log;

/**
 * Implementation of {@link ITransactionChangesCollector}.
 * 
 */
public class TransactionChangesCollector implements ITransactionChangesCollector {

	private static final Logger log = Logger.getLogger(TransactionChangesCollector.class);

	/**
	 * Passed as the time-to-live of the cached configuration value; one minute is 60000 ms.
	 */
	private static final long CONFIG_CACHE_TTL_MSEC = TimeUnit.MINUTES.toMillis(1);

	private static final VccConfig VCC_CONFIG = new VccConfig(TransactionChangesCollector.class.getName());

	/**
	 * Fallback when the "sqlStatementMaxLength" property is not configured: 100 * 1024 = 102400
	 * characters, compared against Java string lengths in buildStatements.
	 */
	private static final int DEF_SQL_STATEMENT_MAX_LENGTH = 100 * 1024; // 100K

	/**
	 * Upper bound on the character length of one generated INSERT; the supplier reads the property
	 * from VCC_CONFIG whenever the cache needs a value.
	 */
	private static CachedValue<Integer> sqlStatementMaxLength = new CachedValue<>(CONFIG_CACHE_TTL_MSEC, () -> {
		return VCC_CONFIG.getIntProperty("sqlStatementMaxLength", DEF_SQL_STATEMENT_MAX_LENGTH);
	});

	private final UserMainLocal user;
	private final Application app;
	private final Action action;
	private final String purpose;

	/**
	 * Kept in the order of addition, which is the order in which objects are logged and their rows
	 * are built.
	 */
	private final List<ObjectChangesCollector> modifiedObjects = new ArrayList<>();

	/**
	 * Creates a new instance of {@code TransactionChangesCollector} with specified information about new transaction.
	 * 
	 * @param user
	 *            a user who executes logged operation.
	 * @param app
	 *            transaction target application. Can't be {@code null}.
	 * @param action
	 *            transaction action. Can't be {@code null}.
	 * @param purpose
	 *            transaction purpose. Optional parameter.
	 */
	public TransactionChangesCollector(UserMainLocal user, Application app, Action action, String purpose) {
		// Only app and action are checked; user and purpose are stored as given, and the trace in
		// the static createTransactionLogInfo handles a null user.
		if (app == null) {
			throw new NullArgumentException("app");
		}
		if (action == null) {
			throw new NullArgumentException("action");
		}

		this.user = user;
		this.app = app;
		this.action = action;
		this.purpose = purpose;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public void addModifiedObject(ObjectChangesCollector objectChangesCollector) {
		// Neither null nor duplicates are checked, so a collector added twice is logged twice.
		modifiedObjects.add(objectChangesCollector);
	}

	/**
	 * Creates {@link TransactionLogInfo} instance and asks collected {@link ObjectChangesCollector} instances to log
	 * their changes.
	 */
	@Override
	public void logChanges() {
		log.debug("logChanges()");

		// An empty list, or one in which no collector is modified, creates no transaction record
		// at all.
		if (!isModified()) {
			log.debug("nothing have been changed");
			return;
		}

		log.debug("going to log transaction changes");
		TransactionLogInfoLocal trans = createTransactionLogInfo(user, app, action, purpose);
		for (ObjectChangesCollector object : modifiedObjects) {
			object.logChanges(trans);
		}
	}

	public void logChanges(Connection conn) throws SQLException {
		log.debug("logChanges(): conn=" + conn);

		if (!isModified()) {
			log.debug("nothing have been changed");
			return;
		}

		// Ids are generated during conversion, so field records can point at their object's id,
		// and relation records at their field's id, before any row exists.
		Collection<ObjectChangeInfo> objects = new ArrayList<>();
		Collection<SimpleFieldChangeInfo> simpleFields = new ArrayList<>();
		Collection<LookupFieldChangeInfo> lookupFields = new ArrayList<>();

		for (ObjectChangesCollector collector : modifiedObjects) {
			ObjectChangeInfo object = convert(collector);
			objects.add(object);
			// The visitor appends to the two shared lists, so fields of every object end up in a
			// single batch per table.
			collector.visitModifiedFields(new FieldChangeVisitorImpl(object, simpleFields, lookupFields));
		}

		// Like logChanges(), this creates the transaction with the purpose given to the
		// constructor.
		TransactionLogInfoLocal transaction = createTransactionLogInfo();

		// log values in db
		executeSqlStatements(conn, auditObjectsStatement(objects, transaction.getId()));
		// Field rows follow object rows because their log_object_fk values are the object ids
		// written just before, and relation rows follow field rows because they refer to field ids
		// in the same way.
		executeSqlStatements(conn, auditSimpleFieldsStatements(simpleFields));
		executeSqlStatements(conn, auditLookupFieldsStatements(lookupFields));
	}

	/**
	 * Behaves the same as the static overload but writes no trace line.
	 */
	private TransactionLogInfoLocal createTransactionLogInfo() {
		try {
			TransactionLogInfoLocalHome home = LocalHomes.getTransactionLogInfoHome(true);
			return home.create(user, app.getEJBApp(), action.getEJBAction(), purpose);
		} catch (CreateException e) {
			// CreateException is checked; wrapping it in EJBException lets both logChanges methods
			// leave it out of their signatures.
			throw new EJBException(e);
		}
	}

	/**
	 * The id comes from ObjectLogInfoBean.generateId() rather than the database, so child records
	 * can reference it before the INSERT runs.
	 */
	private static ObjectChangeInfo convert(ObjectChangesCollector collector) {
		return new ObjectChangeInfo(ObjectLogInfoBean.generateId(), collector.getMetaObject(), collector.getChangeType(), collector.getObjectId(),
				collector.getObjectName());
	}

	/**
	 * Runs the batches in order; the first failing statement throws SQLException and later batches
	 * are not run, while the earlier ones have already executed on the connection.
	 */
	private static void executeSqlStatements(Connection conn, Collection<String> statements) throws SQLException {
		for (String sql : statements) {
			Log.debug("executeSqlStatements(): " + sql);
			conn.createStatement().executeUpdate(sql);
		}
	}

	/**
	 * Values are added in the same column order as the prefix: text values go through
	 * SqlUtil.quoteSQLString and numeric ones through String.valueOf.
	 */
	private static Collection<String> auditObjectsStatement(Collection<ObjectChangeInfo> objects, long transactionId) {
		String SQL_INSERT = "INSERT INTO log_object (id, obj_fk, obj_name, changetype, log_trans_fk, metaobject_fk) VALUES";
		return buildStatements(objects, SQL_INSERT, object -> {
			Collection<String> result = new ArrayList<>();
			result.add(String.valueOf(object.getDbRecordId()));
			result.add(SqlUtil.quoteSQLString(object.getObjectId()));
			result.add(SqlUtil.quoteSQLString(object.getObjectName()));
			result.add(String.valueOf(object.getChangeType().getDBValue()));
			result.add(String.valueOf(transactionId));
			result.add(String.valueOf(object.getMetaObject().getEJBMetaElement().getId()));
			return result;
		});
	}

	/**
	 * The row's log_object_fk is the pre-generated id of the owning object record.
	 */
	private static Collection<String> auditSimpleFieldsStatements(Collection<SimpleFieldChangeInfo> fields) {
		String SQL_INSERT = "INSERT INTO log_field (id, old_value, new_value, log_object_fk, metafield_fk) VALUES";
		return buildStatements(fields, SQL_INSERT, field -> {
			Collection<String> result = new ArrayList<>();
			result.add(String.valueOf(field.getDbRecordId()));
			result.add(SqlUtil.quoteSQLString(field.getValueBeforeUpdate()));
			result.add(SqlUtil.quoteSQLString(field.getValueAfterUpdate()));
			result.add(String.valueOf(field.getObject().getDbRecordId()));
			result.add(String.valueOf(field.getMetaField().getEJBMetaField().getId()));
			return result;
		});
	}

	/**
	 * Each relation row hangs off the log_field row that the visitor created for the same lookup
	 * change.
	 */
	private static Collection<String> auditLookupFieldsStatements(Collection<LookupFieldChangeInfo> fields) {
		String SQL_INSERT = "INSERT INTO log_relation (id, old_id, new_id, log_field_fk) VALUES";
		return buildStatements(fields, SQL_INSERT, field -> {
			Collection<String> result = new ArrayList<>();
			result.add(String.valueOf(field.getDbRecordId()));
			result.add(SqlUtil.quoteSQLString(field.getRefObjIdBeforeChange()));
			result.add(SqlUtil.quoteSQLString(field.getRefObjIdAfterChange()));
			result.add(String.valueOf(field.getField().getDbRecordId()));
			return result;
		});
	}

	/**
	 * Packs rows into as few INSERTs as the length limit allows; an empty collection yields no
	 * statements. Example with a 10-character prefix, a limit of 30 and 8-character rows: the
	 * first row makes " (......)" (total 19); the second fits because 10+9+1+8=28; the third would
	 * give 10+18+1+8=37, so a 28-character statement is emitted and the third starts a new one.
	 */
	private static <T> Collection<String> buildStatements(Collection<T> values, String insertStatementPrefix,
			Function<T, Collection<String>> valueStatement) {
		String VALUES_SEPARATOR = ",";
		Collection<String> result = new ArrayList<>();

		StringBuilder lines = new StringBuilder();
		for (T value : values) {
			String line = "(" + StringUtils.join(valueStatement.apply(value), VALUES_SEPARATOR) + ")";
			// The lines.length() > 0 guard means a single row longer than the limit still becomes
			// its own statement instead of an empty flush.
			if (lines.length() > 0
					&& insertStatementPrefix.length() + lines.length() + VALUES_SEPARATOR.length() + line.length() > sqlStatementMaxLength.get()) {
				result.add(insertStatementPrefix + lines);
				lines.setLength(0);
			}
			// The first row of a statement gets a space after "VALUES"; each later row gets a
			// comma.
			lines.append(lines.length() == 0 ? " " : VALUES_SEPARATOR).append(line);
		}
		// Emits the last, partly filled batch.
		if (lines.length() > 0) {
			result.add(insertStatementPrefix + lines);
		}
		return result;
	}

	/**
	 * True as soon as any collector reports a modification; false for an empty list.
	 */
	private boolean isModified() {
		for (ObjectChangesCollector object : modifiedObjects) {
			if (object.isModified()) {
				return true;
			}
		}
		return false;
	}

	private static TransactionLogInfoLocal createTransactionLogInfo(UserMainLocal user, Application app, Action action, String purpose) {
		final String TRACE = "createTransactionLogInfo(): user id = [%1$s]; app = [%2$s]; action = [%3$s]; purpose = [%4$s]";
		// Logs the user's id rather than the user object, and null when no user was given.
		log.debug(String.format(TRACE, user == null ? null : user.getId(), app, action, purpose));
		try {
			TransactionLogInfoLocalHome home = LocalHomes.getTransactionLogInfoHome(true);
			return home.create(user, app.getEJBApp(), action.getEJBAction(), purpose);
		} catch (CreateException ce) {
			throw new EJBException(ce);
		}
	}

	/**
	 * Receives callbacks from ObjectChangesCollector.visitModifiedFields for one object and
	 * appends records to lists owned by logChanges(Connection).
	 */
	private static final class FieldChangeVisitorImpl implements ObjectChangesCollector.FieldChangeVisitor {
		private final ObjectChangeInfo object;
		private final Collection<SimpleFieldChangeInfo> simpleFields;
		private final Collection<LookupFieldChangeInfo> lookupFields;

		public FieldChangeVisitorImpl(ObjectChangeInfo object, Collection<SimpleFieldChangeInfo> simpleFields, Collection<LookupFieldChangeInfo> lookupFields) {
			this.object = object;
			this.simpleFields = simpleFields;
			this.lookupFields = lookupFields;
		}

		@Override
		public void simpleField(MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate) {
			addSimpleField(metaField, valueBeforeUpdate, valueAfterUpdate);
		}

		@Override
		public void lookupField(MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate, String refObjIdBeforeChange,
				String refObjIdAfterChange) {
			// A lookup change produces both a log_field row and a log_relation row, linked through
			// the field record's id.
			SimpleFieldChangeInfo field = addSimpleField(metaField, valueBeforeUpdate, valueAfterUpdate);
			addLookupField(field, refObjIdBeforeChange, refObjIdAfterChange);
		}

		private SimpleFieldChangeInfo addSimpleField(MetaField<?> metaField, String valueBeforeUpdate, String valueAfterUpdate) {
			SimpleFieldChangeInfo field = new SimpleFieldChangeInfo(FieldLogInfoBean.generateId(), object, metaField, valueBeforeUpdate, valueAfterUpdate);
			simpleFields.add(field);
			return field;
		}

		private void addLookupField(SimpleFieldChangeInfo field, String refObjIdBeforeChange, String refObjIdAfterChange) {
			lookupFields.add(new LookupFieldChangeInfo(RelationLogInfoBean.generateId(), field, refObjIdBeforeChange, refObjIdAfterChange));
		}
	}
}
