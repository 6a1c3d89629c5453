/*
 * Maps each kind of adapter to a factory for its concrete AbstractAdapter subclass and to the
 * names it shows in status output. Each constant has its own create and getAdapterNames4Status
 * bodies, so callers pick behaviour by constant instead of switching on kind. getTypeByName turns
 * a name back into a constant. Every adapter's getAdapterName returns either its constant's name
 * or one of the two aliases handled there, so an adapter's name can be fed back in to find the
 * type that built it. The service, executor and domain id given to create go straight to the
 * adapter's constructor.
 */
package com.syratec.verint.adapters;

import com.syratec.verint.VerintSyncService;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Behaviour lives in constant-specific class bodies, so a new constant must implement both
 * abstract methods or the enum will not compile.
 */
public enum AdapterType {
	SCM {
		// Fixed-size one-element list built once per constant. Every call to
		// getAdapterNames4Status returns this same instance, so add or remove on it throws
		// UnsupportedOperationException.
		private final Collection<String> names = Arrays.asList("SCM");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			// domainId is unboxed into the adapter's long parameter, so a null Long here throws
			// NullPointerException before any adapter exists.
			return new VerintSCMAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	CSI {
		// The status name differs from the constant name: CSI reports "CSI (Voice)" here, while
		// its adapter's getAdapterName gives "CSI".
		private final Collection<String> names = Arrays.asList("CSI (Voice)");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintCSIAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	CSICHAT {
		private final Collection<String> names = Arrays.asList("CSI (Chat)");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintCSIChatAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	CSICHATSKILL {
		private final Collection<String> names = Arrays.asList("CSI (Chat Skill)");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintCSIChatSkillAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	CSICHATCAMPAIGN {
		private final Collection<String> names = Arrays.asList("CSI (Chat Campaign)");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintCSIChatCampaignAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	CSIEMAIL {
		private final Collection<String> names = Arrays.asList("CSI (Email)");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintCSIEmailAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	CSIEMAILSKILL {
		private final Collection<String> names = Arrays.asList("CSI (Email Skill)");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintCSIEmailSkillAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	CSIEMAILCAMPAIGN {
		private final Collection<String> names = Arrays.asList("CSI (Email Campaign)");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintCSIEmailCampaignAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	OSI {
		private final Collection<String> names = Arrays.asList("OSI");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintOSIAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	FTCI {
		private final Collection<String> names = Arrays.asList("FTCI");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintFTCIAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	QHI {
		private final Collection<String> names = Arrays.asList("QHI");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintQHIAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	ASCM {
		private final Collection<String> names = Arrays.asList("ASCM");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintASCMAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	},
	ASI {
		private final Collection<String> names = Arrays.asList("ASI");
		@Override
		public AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId) {
			return new VerintASIAdapter(verintSyncService, executor4newAdapters, domainId);
		}
		@Override
		public Collection<String> getAdapterNames4Status() {
			return names;
		}
	};
	
	/**
	 * Resolves an adapter name to its constant and returns null instead of throwing for unknown
	 * input. Traces: "CSI_CHAT" takes the first branch and gives CSICHAT. "OSI" falls through to
	 * valueOf and gives OSI. "osi" gives null, because valueOf matches exact case only. null gives
	 * null, because valueOf throws NullPointerException and that is caught.
	 */
	public static AdapterType getTypeByName(String name) {
		// the chat and email adapters report names that differ from their constants
		if ("CSI_CHAT".equals(name))
			return CSICHAT; 
		else if ("CSI_EMAIL".equals(name))
			return CSIEMAIL; 
		else {
			// valueOf also accepts the plain constant names, so both "CSICHAT" and "CSI_CHAT"
			// resolve to CSICHAT.
			try {
				return AdapterType.valueOf(name);
			} catch (IllegalArgumentException | NullPointerException e) {
				return null;
			}
		}
	}
	
	/**
	 * Builds a new adapter on every call with nothing cached, so two calls give two separate
	 * adapters that share the passed service and executor.
	 */
	public abstract AbstractAdapter create(VerintSyncService verintSyncService, ScheduledExecutorService executor4newAdapters, Long domainId);
	
	/**
	 * Names this type adds to status output. Each shown constant returns exactly one.
	 */
	public abstract Collection<String> getAdapterNames4Status();
}
