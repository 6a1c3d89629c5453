/*
 * Builds the common schedule layer on the base app classes. The aux entity and task subclasses add
 * no fields and serve as bounds, so a common schedule's task and aux entity are always common
 * ones. The schedule keeps each setting in a nullable field, appends it to the base named-field
 * list, and deep-copies its mutable values when cloned.
 */
package com.syratec.scheduler;

import com.syratec.util.DayOfWeek;
import com.syratec.util.GeneralMethodsHelper;
import com.syratec.util.PeriodType;

import java.util.Date;
import java.util.EnumSet;

/**
 * App objects with the common schedule parameters: whether the schedule is enabled, on which days
 * and how often it runs, between which dates, and the customer's address.
 */
public abstract class CommonAppClasses extends BaseAppClasses {

	public static class CommonAuxEntity extends BaseAppAuxEntity {
		private static final long serialVersionUID = 1L;
	}

	public static class CommonTask<AppAuxEntity extends CommonAuxEntity> extends BaseAppTask<AppAuxEntity> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Subclasses fix both type parameters, as SumSchedule does with SumMapping and SumTask.
	 */
	public static class CommonSchedule<AppAuxEntity extends CommonAuxEntity, AppTask extends CommonTask<AppAuxEntity>>
			extends BaseAppSchedule<AppAuxEntity, AppTask> {
		private static final long serialVersionUID = 1L;

		/**
		 * Null means unset; SumSchedule.updateNextRunTime treats a null enabled as disabled when
		 * it checks enabled.
		 */
		private Boolean enabled = null;
		private EnumSet<DayOfWeek> daysOfWeek = null;
		private PeriodType periodType = null;
		private String customerIp = null;
		private Date startDate = null;
		private Date endDate = null;

		/**
		 * Appends these settings after the base fields, so an override must start from super to
		 * keep them.
		 */
		@Override
		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return super.getObjectFields()
				.append("enabled", enabled)
				.append("daysOfWeek", daysOfWeek)
				.append("periodType", periodType)
				.append("customerIp", customerIp)
				.append("startDate", startDate)
				.append("endDate", endDate); }

		public Boolean getEnabled() {
			return enabled;
		}
		public void setEnabled(Boolean enabled) {
			this.enabled = enabled;
		}
		/**
		 * Returns and stores the set itself, not a copy, so outside changes to it change this
		 * schedule.
		 */
		public EnumSet<DayOfWeek> getDaysOfWeek() {
			return daysOfWeek;
		}
		public void setDaysOfWeek(EnumSet<DayOfWeek> daysOfWeek) {
			this.daysOfWeek = daysOfWeek;
		}
		public PeriodType getPeriodType() {
			return periodType;
		}
		public void setPeriodType(PeriodType periodType) {
			this.periodType = periodType;
		}
		public String getCustomerIp() {
			return customerIp;
		}
		public void setCustomerIp(String customerIp) {
			this.customerIp = customerIp;
		}
		/**
		 * As with the day set, the Date objects are shared with the caller, not copied.
		 */
		public Date getStartDate() {
			return startDate;
		}
		public void setStartDate(Date startDate) {
			this.startDate = startDate;
		}
		public Date getEndDate() {
			return endDate;
		}
		public void setEndDate(Date endDate) {
			this.endDate = endDate;
		}

		/**
		 * Copies the mutable day set and dates too, so changing the copy leaves the original as it is.
		 */
		@Override
		public CommonSchedule<AppAuxEntity, AppTask> clone() {
			// The cast is unchecked because the type parameters are erased at run time.
			@SuppressWarnings("unchecked")
			CommonSchedule<AppAuxEntity, AppTask> result = (CommonSchedule<AppAuxEntity, AppTask>)super.clone();
			// Copying from an EnumSet also works when it is empty, so an empty day set stays an
			// empty set.
			result.daysOfWeek = daysOfWeek != null ? EnumSet.copyOf(daysOfWeek) : null;
			// Date is mutable, so each date is cloned; a null date stays null.
			result.startDate = startDate != null ? (Date) startDate.clone() : null;
			result.endDate = endDate != null ? (Date) endDate.clone() : null;
			return result;
		}
	}
}
