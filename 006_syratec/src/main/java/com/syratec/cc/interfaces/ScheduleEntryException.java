/*
 * Represents schedule-rule validation failures as checked exceptions of four kinds, each keeping
 * the rule data needed to report it: a name, a script id, or the unsupported modules per channel.
 * The base constructor is private, so only classes nested here can extend it. Code that catches
 * one branches on its kind through accept, which calls the matching overload on a Visitor. The
 * unsupported-modules kind starts empty and is filled by adding modules or merging another
 * instance, and isEmpty tells whether anything was recorded.
 */
package com.syratec.cc.interfaces;

import com.syratec.helper.VisitorResult;
import com.syratec.ivr.engine.MediaType;
import com.syratec.ivr.scheduler.ScheduleEntry;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Generic exception for Schedule rules management.
 */
public abstract class ScheduleEntryException extends Exception {

	private ScheduleEntryException(String s) {
		super(s);
	}

	/**
	 * Each subclass implements this as visitor.visit(this), so the compiler picks the overload for
	 * that subclass's own type and no instanceof checks are needed.
	 */
	public abstract void accept(Visitor visitor);

	/** Exception of using Schedule rule without a selected IVR script */
	public static class ScheduleEntryIvrScriptNotSelectedException extends ScheduleEntryException {
		private final String name;

		public ScheduleEntryIvrScriptNotSelectedException(ScheduleEntry scheduleEntry) {
			// The name is read from scheduleEntry both here and for the field, so scheduleEntry
			// must not be null.
			super("IVR Script of Schedule rule \"" + scheduleEntry.getName() + "\" is not selected.");
			this.name = scheduleEntry.getName();
		}

		public String getName() {
			return name;
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
		}
	}

	public static ScheduleEntryIvrScriptNotSelectedException ivrScriptNotSelected(ScheduleEntry scheduleEntry) {
		return new ScheduleEntryIvrScriptNotSelectedException(scheduleEntry);
	}

	/** Exception of using Schedule rule with a not set name */
	public static class ScheduleEntryNameIsEmptyException extends ScheduleEntryException {
		private final Long scriptId;

		public ScheduleEntryNameIsEmptyException(ScheduleEntry scheduleEntry) {
			// The name is empty in this case, so the message identifies the rule by its script id
			// instead.
			super("Schedule rule name is empty. scriptId=" + scheduleEntry.getScriptId());
			this.scriptId = scheduleEntry.getScriptId();
		}

		public Long getScriptId() {
			return scriptId;
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
		}
	}

	public static ScheduleEntryNameIsEmptyException nameIsEmpty(ScheduleEntry scheduleEntry) {
		return new ScheduleEntryNameIsEmptyException(scheduleEntry);
	}

	/** Exception of working with not existing IVR script */
	public static class ScheduleEntryIvrScriptNotFoundException extends ScheduleEntryException {
		private final String name;
		private final Long scriptId;

		public ScheduleEntryIvrScriptNotFoundException(ScheduleEntry scheduleEntry) {
			super("IVR Script with id \"" + scheduleEntry.getScriptId() + "\" of Schedule rule \"" +
					scheduleEntry.getName() + "\" is not found.");
			this.name = scheduleEntry.getName();
			this.scriptId = scheduleEntry.getScriptId();
		}

		public String getName() {
			return name;
		}

		public Long getScriptId() {
			return scriptId;
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
		}
	}

	public static ScheduleEntryIvrScriptNotFoundException ivrScriptNotFound(ScheduleEntry scheduleEntry) {
		return new ScheduleEntryIvrScriptNotFoundException(scheduleEntry);
	}

	/** Exception of using in IVR script advanced modules not available for specified channel type */
	public static class ScheduleEntryHasUnsupportedModulesInIvrException extends ScheduleEntryException {
		private final String name;
		/**
		 * An EnumMap keyed by channel type, each channel holding a set of modules. Whether a
		 * module recorded twice for one channel collapses to one entry depends on IvrModuleInfo's
		 * equals and hashCode.
		 */
		private final Map<MediaType, Set<IvrModuleInfo>> unsupportedModules = new EnumMap<>(MediaType.class);

		public ScheduleEntryHasUnsupportedModulesInIvrException(ScheduleEntry scheduleEntry) {
			super("Schedule entry \"" + scheduleEntry.getName() + "\" has unsupported modules in IVR script.");
			this.name = scheduleEntry.getName();
		}

		public void addUnsupportedModuleFor(MediaType channelType, Long scriptId, String moduleId, String moduleName) {
			addUnsupportedModuleFor(channelType,
					IvrModuleInfo.builder().scriptId(scriptId).moduleId(moduleId).moduleName(moduleName).build());
		}

		/**
		 * Creates a channel's set only when its first module is added, so a key is present only if
		 * it has at least one module; isEmpty depends on this.
		 */
		private void addUnsupportedModuleFor(MediaType channelType, IvrModuleInfo moduleInfo) {
			Set<IvrModuleInfo> moduleInfos = unsupportedModules.get(channelType);
			if (moduleInfos == null) {
				moduleInfos = new HashSet<>();
				unsupportedModules.put(channelType, moduleInfos);
			}
			moduleInfos.add(moduleInfo);
		}

		/**
		 * Copies every channel and module pair from e into this instance's own sets, so the two
		 * instances never share a set after merging.
		 */
		public void addUnsupportedModules(ScheduleEntryHasUnsupportedModulesInIvrException e) {
			for (Map.Entry<MediaType, Set<IvrModuleInfo>> entry : e.unsupportedModules.entrySet()) {
				for (IvrModuleInfo ivrModuleInfo : entry.getValue()) {
					addUnsupportedModuleFor(entry.getKey(), ivrModuleInfo);
				}
			}
		}

		public Set<IvrModuleInfo> getUnsupportedModulesFor(MediaType mediaType) {
			Set<IvrModuleInfo> moduleInfos = unsupportedModules.get(mediaType);
			// A channel with nothing recorded gets an immutable empty set rather than null.
			// Otherwise the live internal set is returned.
			return moduleInfos != null ? moduleInfos : Collections.emptySet();
		}

		public boolean isEmpty() {
			return unsupportedModules.isEmpty();
		}

		@Override
		public void accept(Visitor visitor) {
			visitor.visit(this);
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns the internal map itself, so changes made through it change this exception.
		 */
		public Map<MediaType, Set<IvrModuleInfo>> getUnsupportedModules() {
			return unsupportedModules;
		}
	}

	public static ScheduleEntryHasUnsupportedModulesInIvrException scheduleEntryHasUnsupportedModulesInIvr(
			ScheduleEntry scheduleEntry) {
		return new ScheduleEntryHasUnsupportedModulesInIvrException(scheduleEntry);
	}

	/** ScheduleEntryException visitor */
	@SuppressWarnings("unused")
	public static abstract class Visitor<T> extends VisitorResult<T> {
		/**
		 * Every overload is empty by default, so a visitor overrides only the kinds it handles and
		 * ignores the rest.
		 */
		public void visit(ScheduleEntryIvrScriptNotSelectedException e) {
		}

		public void visit(ScheduleEntryNameIsEmptyException e) {
		}

		public void visit(ScheduleEntryIvrScriptNotFoundException e) {
		}

		public void visit(ScheduleEntryHasUnsupportedModulesInIvrException e) {
		}

		public boolean canVisitNext() {
			return true;
		}
	}
}
