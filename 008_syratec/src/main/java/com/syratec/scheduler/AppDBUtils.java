/*
 * Loads and stores one application type's schedules through per-partition EJB local homes, turning
 * entity beans into the app's own model objects and back through the supplied convertor. Each
 * public operation puts its work in an anonymous Transactional that TransactionPerformer runs, and
 * the job writes its outcome into a Reference. A getSomething, setSomething or refreshSomething
 * helper then unwraps a failed run's cause into the checked exception the caller declared, or into
 * an UnexpectedException, and returns the Reference's value. The multi-row finders all pass this
 * instance's app type number, and the list converters can skip items that fail to load.
 */
package com.syratec.scheduler;

import com.syratec.inf.interfaces.AppAuxEntityLocal;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleLocalHome;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.inf.interfaces.AppTaskLocal;
import com.syratec.util.ModifyDataException;
import com.syratec.util.ObtainDataException;
import com.syratec.util.Reference;
import com.syratec.util.SystemPropertiesOrganizer;
import com.syratec.util.ThrowableWrapperException;
import com.syratec.util.TransactionPerformer;
import com.syratec.util.Transactional;
import com.syratec.util.UnexpectedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * The four type parameters tie one app's aux entity, task, schedule and convertor together. A
 * subclass fixes them once, and every load and save method then returns that app's concrete types.
 */
public abstract class AppDBUtils<
		AppAuxEntity extends BaseAppClasses.BaseAppAuxEntity,
		AppTask extends BaseAppClasses.BaseAppTask<AppAuxEntity>,
		AppSchedule extends BaseAppClasses.BaseAppSchedule<AppAuxEntity,AppTask>,
		AppConvertor extends BaseAppConvertor<AppAuxEntity, AppTask, AppSchedule>
	> 
{
	private static final Logger LOG = Logger.getLogger(AppDBUtils.class);
	
	/**
	 * ignoreErroneousItems decides what the list converters do when one item fails to load: true
	 * logs and skips it, false aborts the whole list with that exception.
	 */
	public AppDBUtils(AppType appType, AppConvertor appConvertor, boolean ignoreErroneousItems) {
		this.appType = appType;
		this.appTypeNumber = this.appType.number();
		this.appConvertor = appConvertor;
		this.ignoreErroneousItems = ignoreErroneousItems;
	}
	
	/**
	 * Keeps a schedule when any one of three holds: status is not zero, the processor id is null
	 * or not negative (smallLong turns null into 0), or the type is UI-visible and scheduled. Only
	 * a schedule with status 0, a processor id such as -1 and a type that fails the last test is
	 * dropped.
	 */
	private final static Predicate<AppScheduleLocal> USEFUL_SCHEDULES_FILTER = schedule ->
			schedule.getStatus() != 0L || smallLong(schedule.getProcessorId()) >= 0L || ScheduleType.intToType(schedule.getType()).isUIVisibleAndScheduled()
		;
	private final AppType appType;
	/**
	 * Cached once from appType and passed to every multi-row finder to restrict results to this
	 * app type.
	 */
	private final long appTypeNumber;
	private final AppConvertor appConvertor;
	private final boolean ignoreErroneousItems;
	/**
	 * Read once per instance from a boolean system property that defaults to true. When it is
	 * false, showError logs nothing, but the exceptions are still thrown.
	 */
	private final boolean logEjbErrors =
			new SystemPropertiesOrganizer.BooleanProperty("five9.scheduler.logEjbErrors", true).get()
		; 

	private void showError(String msg, Throwable e) {
		if(logEjbErrors) {
			LOG.error(msg, e);
		}
	}

	protected AppAuxEntity appAuxEntity(AppAuxEntityLocal local) throws ObtainDataException {
		return appConvertor.loadAuxEntity(local);
	}
	protected AppTask appTask(AppTaskLocal local) throws ObtainDataException {
		return appConvertor.loadTask(local);
	}
	protected AppSchedule appSchedule(AppScheduleLocal local) throws ObtainDataException {
		return appConvertor.loadSchedule(local);
	}
	/**
	 * The raw collection's elements are cast to AppAuxEntityLocal, so an element of another type
	 * fails with ClassCastException. With ignoreErroneousItems set, a failing element is logged
	 * and left out, so three inputs with one bad item give a two-element list.
	 */
	protected ArrayList<AppAuxEntity> appAuxEntities(Collection auxEntities) throws ObtainDataException {
		ArrayList<AppAuxEntity> result = new ArrayList<>(auxEntities.size());
		for(AppAuxEntityLocal item : (Collection<AppAuxEntityLocal>)auxEntities) {
			try {
				result.add(appAuxEntity(item));
			} catch (ObtainDataException e) {
				showError("Error obtaining AppAuxEntity", e);
				if(!ignoreErroneousItems) {
					throw e;
				}
			}
		}
		return result;
	}
	/**
	 * Same skip-or-abort rule as appAuxEntities, applied to task beans.
	 */
	protected ArrayList<AppTask> appTasks(Collection tasks) throws ObtainDataException {
		ArrayList<AppTask> result = new ArrayList<>(tasks.size());
		for(AppTaskLocal item : (Collection<AppTaskLocal>)tasks) {
			try {
				result.add(appTask(item));
			} catch (ObtainDataException e) {
				showError("Error obtaining AppTask", e);
				if(!ignoreErroneousItems) {
					throw e;
				}
			}
		}
		return result;
	}
	/**
	 * The filter runs on the raw bean before conversion, so a rejected schedule is never loaded. A
	 * schedule that passes the filter but fails to convert follows the ignoreErroneousItems rule.
	 */
	protected ArrayList<AppSchedule> appSchedules(Collection<AppScheduleLocal> schedules, Predicate<AppScheduleLocal> filter) throws ObtainDataException {
		ArrayList<AppSchedule> result = new ArrayList<>(schedules.size());
		for(AppScheduleLocal item : schedules) {
			try {
				if(filter.test(item)) {
					result.add(appSchedule(item));
				}
			} catch (ObtainDataException e) {
				showError("Error obtaining AppSchedule", e);
				if(!ignoreErroneousItems) {
					throw e;
				}
			}
		}
		return result;
	}
	protected ArrayList<AppSchedule> appSchedules(Collection<AppScheduleLocal> schedules) throws ObtainDataException {
		return appSchedules(schedules, schedule -> true);
	}
	/**
	 * Converts inside a transaction. The Reference carries the converted object out of the
	 * anonymous job to getSomething, which returns it once the transaction has finished.
	 */
	public AppAuxEntity getAuxEntity(final AppAuxEntityLocal local) throws ObtainDataException {
		final Reference<AppAuxEntity> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				ref.set(appAuxEntity(local));
			}
		}, ref);
	}
	public AppTask getTask(final AppTaskLocal local) throws ObtainDataException {
		final Reference<AppTask> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				ref.set(appTask(local));
			}
		}, ref);
	}
	/**
	 * create() makes a new entity bean in the value's partition, and the convertor writes value
	 * into it. The result is then loaded back from that bean, so the caller gets a new object
	 * rather than value itself. A CreateException is logged and rethrown as ModifyDataException,
	 * which refreshSomething passes through unchanged.
	 */
	public AppSchedule addSchedule(final AppSchedule value) throws ModifyDataException, ObtainDataException {
		final Reference<AppSchedule> ref = new Reference<>(null);
		return refreshSomething(new Transactional() {
			@Override
			public void doJob() throws ModifyDataException, ObtainDataException {
				try {
					ref.set(appSchedule(appConvertor.saveSchedule(appHome(value.getPartitionId()).create(), value)));
				} catch (CreateException e) {
					showError("Error creating Schedule", e);
					throw new ModifyDataException(e);
				}
			}
		}, ref);
	}
	/**
	 * The stored schedule is found by value's id in value's partition. An unknown id raises
	 * FinderException, which becomes ModifyDataException, so an update never creates a row.
	 */
	public AppSchedule updateSchedule(final AppSchedule value) throws ModifyDataException, ObtainDataException {
		final Reference<AppSchedule> ref = new Reference<>(null);
		return refreshSomething(new Transactional() {
			@Override
			public void doJob() throws ModifyDataException, ObtainDataException {
				try {
					ref.set(appSchedule(appConvertor.saveSchedule(appHome(value.getPartitionId()).findByPrimaryKey(value.getId()), value)));
				} catch (FinderException e) {
					showError("Error updating Schedule (not found)", e);
					throw new ModifyDataException(e);
				}
			}
		}, ref);
	}
	/**
	 * Returns true once remove() has succeeded. A missing id or a failed removal is thrown as
	 * ModifyDataException and is never reported as false.
	 */
	public boolean deleteSchedule(final Long partitionId, final long id) throws ModifyDataException {
		final Reference<Boolean> ref = new Reference<>(false);
		return setSomething(new Transactional() {
			@Override
			public void doJob() throws ModifyDataException {
				try {
					AppScheduleLocal local = appHome(partitionId).findByPrimaryKey(id);
					local.remove();
					ref.set(true);
				} catch (FinderException e) {
					showError("Error deleting Schedule (not found)", e);
					throw new ModifyDataException(e);
				} catch (RemoveException e) {
					showError("Error deleting Schedule (can't delete)", e);
					throw new ModifyDataException(e);
				}
			}
		}, ref);
	}
	public boolean deleteSchedule(AppSchedule value) throws ModifyDataException {
		return deleteSchedule(value.getPartitionId(), value.getId());
	}
	/**
	 * A missing id yields null instead of an exception; other finder errors become ObtainDataException.
	 */
	public AppSchedule getSchedule(final Long partitionId, final long id) throws ObtainDataException {
		final Reference<AppSchedule> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				// ObjectNotFoundException is a subclass of FinderException, so it has to be caught
				// first. Swapping the two catch blocks would turn a missing id into an error
				// instead of a null result.
				try {
					ref.set(appSchedule(appHome(partitionId).findByPrimaryKey(id)));
				} catch (ObjectNotFoundException e) {
					ref.set(null);
				} catch (FinderException e) {
					showError("Error obtaining Schedule (search)", e);
					throw new ObtainDataException(e);
				}
			}
		}, ref);
	}
	public AppSchedule getSchedule(final AppScheduleLocal local) throws ObtainDataException {
		final Reference<AppSchedule> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				ref.set(appSchedule(local));
			}
		}, ref);
	}
	/**
	 * Loads every schedule of this app type in the partition and keeps those the filter accepts.
	 * The one-argument overload uses USEFUL_SCHEDULES_FILTER, while getAllPartitionSchedules
	 * accepts everything.
	 */
	public List<AppSchedule> getPartitionSchedules(final Long partitionId, final Predicate<AppScheduleLocal> filter) throws ObtainDataException {
		final Reference<ArrayList<AppSchedule>> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				ref.set(appSchedules(appHome(partitionId).getByPartitionType(partitionId, appTypeNumber), filter));
			}
		}, ref);
	}
	public List<AppSchedule> getPartitionSchedules(final Long partitionId) throws ObtainDataException {
		return getPartitionSchedules(partitionId, USEFUL_SCHEDULES_FILTER);
	}
	public List<AppSchedule> getAllPartitionSchedules(final Long partitionId) throws ObtainDataException {
		return getPartitionSchedules(partitionId, schedule -> true);
	}
	/**
	 * The finder receives the app type number and the time, and the entity's finder decides which
	 * rows match. Unlike the partition queries, no filter is applied here.
	 */
	public ArrayList<AppSchedule> getSchedulesForTime(final long time, final Long partitionId) throws ObtainDataException {
		final Reference<ArrayList<AppSchedule>> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				try {
					ref.set(appSchedules(AppScheduleUtil.getLocalHome(partitionId).findForTime(appTypeNumber, time)));
				} catch (FinderException e) {
					showError("Error obtaining Schedules (search)", e);
					throw new ObtainDataException(e);
				}
			}
		}, ref);
	}
	public ArrayList<AppSchedule> getSchedulesForStatus(final long status, final Long partitionId) throws ObtainDataException {
		final Reference<ArrayList<AppSchedule>> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				try {
					ref.set(appSchedules(AppScheduleUtil.getLocalHome(partitionId).findForStatus(appTypeNumber, status)));
				} catch (FinderException e) {
					showError("Error obtaining Schedules (search)", e);
					throw new ObtainDataException(e);
				}
			}
		}, ref);
	}
	public ArrayList<AppSchedule> getSchedulesForTimeAndStatus(final Long partitionId, final long time, final long status) throws ObtainDataException {
		final Reference<ArrayList<AppSchedule>> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				try {
					ref.set(appSchedules(appHome(partitionId).findForTimeAndStatus(appTypeNumber, time, status)));
				} catch (FinderException e) {
					showError("Error obtaining Schedules (search)", e);
					throw new ObtainDataException(e);
				}
			}
		}, ref);
	}
	public ArrayList<AppSchedule> getRunningSchedules(final Long partitionId) throws ObtainDataException {
		final Reference<ArrayList<AppSchedule>> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				try {
					ref.set(appSchedules(appHome(partitionId).findRunning(appTypeNumber)));
				} catch (FinderException e) {
					showError("Error obtaining Schedules (search)", e);
					throw new ObtainDataException(e);
				}
			}
		}, ref);
	}
	public ArrayList<AppSchedule> getProcessedSchedules(final Long partitionId) throws ObtainDataException {
		final Reference<ArrayList<AppSchedule>> ref = new Reference<>(null);
		return getSomething(new Transactional() {
			@Override
			public void doJob() throws ObtainDataException {
				try {
					ref.set(appSchedules(appHome(partitionId).findProcessed(appTypeNumber)));
				} catch (FinderException e) {
					showError("Error obtaining Schedules (search)", e);
					throw new ObtainDataException(e);
				}
			}
		}, ref);
	}

	/**
	 * TransactionPerformer reports a failed job as PassedException. Its cause is rethrown as it is
	 * when it is an ObtainDataException; anything else is logged, and the PassedException itself
	 * is wrapped in UnexpectedException.
	 */
	private void getSomething(Transactional getter) throws ObtainDataException {
		try {
			TransactionPerformer.perform(getter);
		} catch (TransactionPerformer.PassedException e) {
			Throwable t = e.getCause();
			if (t instanceof ObtainDataException)
				throw (ObtainDataException) t;
			else {
				showError("getSomething(): Unexpected exception from TransactionPerformer", e);
				throw new UnexpectedException(e);
			}
		}
	}
	/**
	 * Returns whatever the job stored in ref. If the job ends without setting it, the Reference's
	 * initial value comes back, which is null for the getters in this class.
	 */
	private <TResult> TResult getSomething(Transactional getter, Reference<TResult> ref) throws ObtainDataException {
		getSomething(getter);
		return ref.get();
	}
	/**
	 * Counterpart of getSomething for writes: only ModifyDataException passes through. Any other
	 * cause is logged, passed through ThrowableWrapperException.wrap and thrown inside
	 * UnexpectedException.
	 */
	private void setSomething(Transactional setter) throws ModifyDataException {
		try {
			TransactionPerformer.perform(setter);
		} catch (TransactionPerformer.PassedException e) {
			Throwable t = e.getCause();
			if (t instanceof ModifyDataException) {
				throw (ModifyDataException) t;
			} else {
				showError("setSomething(): Unexpected exception from TransactionPerformer", t);
				throw new UnexpectedException(ThrowableWrapperException.wrap(t));
			}
		}
	}
	private <TResult> TResult setSomething(Transactional setter, Reference<TResult> ref) throws ModifyDataException {
		setSomething(setter);
		return ref.get();
	}
	/**
	 * Used by add and update, whose jobs both write and then reload, so both ModifyDataException
	 * and ObtainDataException pass through unwrapped.
	 */
	private void refreshSomething(Transactional setter) throws ModifyDataException, ObtainDataException {
		try {
			TransactionPerformer.perform(setter);
		} catch (TransactionPerformer.PassedException e) {
			Throwable t = e.getCause();
			if (t instanceof ModifyDataException) {
				throw (ModifyDataException) t;
			} else if (t instanceof ObtainDataException) {
				throw (ObtainDataException) t;
			} else {
				showError("refreshSomething(): Unexpected exception from TransactionPerformer", t);
				throw new UnexpectedException(ThrowableWrapperException.wrap(t));
			}
		}
	}
	private <TResult> TResult refreshSomething(Transactional setter, Reference<TResult> ref) throws ModifyDataException, ObtainDataException {
		refreshSomething(setter);
		return ref.get();
	}
	/**
	 * Each call looks up the local home for the given partition again; nothing is cached here.
	 */
	private static AppScheduleLocalHome appHome(Long partitionId) {
		return AppScheduleUtil.getLocalHome(partitionId);
	}
	/**
	 * Null becomes 0, so in USEFUL_SCHEDULES_FILTER a missing processor id counts as not negative.
	 */
	private static long smallLong(Long l) { return l == null ? 0 : l.longValue(); }
}
