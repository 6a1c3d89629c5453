package com.syratec.cc.interfaces;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.ClientAppTypeResolver;
import com.syratec.cc.ui.CampaignType;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.util.CollectionDecorator;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Getter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.ejb.ObjectNotFoundException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * CCUtils contains some utility methods
 */
public abstract class CCUtils extends CCUtilsLight{		
	public final static int ICON_SIZE_SMALL = 24;
	public final static int ICON_SIZE_MEDIUM = 32;
	public final static int ICON_SIZE_LARGE = 48;
	
	/**
	 * method returns the string, which contains only digits and no other
	 * symbols
	 *
	 * @param in
	 * @return
	 */
	public static String filterDigitsOnly(String in) {
		// A null input gives back null rather than an empty string, so callers can tell "no value"
		// from "no digits".
		if (in == null) {
			return null;
		}

		StringBuilder out = new StringBuilder(in.length());
		for (int i = 0; i < in.length(); ++i) {
			char c = in.charAt(i);
			// Only ASCII '0' to '9' are kept; other Unicode digits are dropped, so "(555) 12-34"
			// becomes "5551234".
			if (c >= '0' && c <= '9') {
				out.append(c);
			}
		}

		return out.toString();
	}

	/**
	 * returns the validity of a zip code (5 digits, or 7 characters with
	 * a whitespace at the fourth position).
	 *
	 * @param zipCode
	 * @return
	 */
	public static boolean isValidZipCode(String zipCode) {
		// A null argument throws NullPointerException here, because there is no null check.
		if (zipCode.length() == 5) {
			char[] chars = zipCode.toCharArray();

			for (int i = 0; i < chars.length; i++) {
				// Character.isDigit also accepts non-ASCII digits, so the 5-character form allows
				// them too.
				if (!Character.isDigit(chars[i])) {
					return false;
				}
			}

			return true;
		} else if (zipCode.length() == 7) {
			char[] chars = zipCode.toCharArray();

			// For 7 characters only the fourth position is checked; the other six may be anything,
			// so "ABC 1D2" passes.
			if (!Character.isWhitespace(chars[3])) {
				return false;
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * returns string, with qualifier character stripped out on both ends
	 *
	 * @param s
	 * @param qualifier
	 * @return
	 */
	public static String stripQualifier(String s, char qualifier) {
		// An empty string throws StringIndexOutOfBoundsException at charAt(0), and null throws
		// NullPointerException.
		StringBuffer buf = new StringBuffer(s);

		if (buf.charAt(0) == qualifier) {
			buf = buf.deleteCharAt(0);
		}

		// If the input was one qualifier character, the buffer is empty at this point, and
		// charAt(-1) throws.
		if (buf.charAt(buf.length() - 1) == qualifier) {
			buf = buf.deleteCharAt(buf.length() - 1);
		}

		return buf.toString();
	}

	/**
	 * gets value of property with specified name, or default value if property
	 * does not exist within current JVM
	 *
	 * @see System#getProperty(String)
	 *
	 * @param propertyName - name of JVM property
	 * @param defaultValue - default value if property does not exists
	 * @return value of property, or default value, if such property does not exist
	 */
	public static long getLongPropertyValue(String propertyName, long defaultValue) {
		String prop = System.getProperty(propertyName);
		if (prop == null) {
			return defaultValue;
		}

		try {
			// Values with surrounding spaces or a decimal point fail to parse and fall back to the
			// default, for example "10 " or "1.5".
			return Long.valueOf(prop);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * @param namesOfObjectsUsedBy - names of some objects
	 * @param storage - storage, contained the objects with passed names
	 * @return collection with ids of objects from storage, what have passed names
	 */
	public static Collection<Long> getObjectIdsFromNames(
            final Collection<String> namesOfObjectsUsedBy,
            final ObjectStorage<?> storage) {

		// The decorated view is copied into an ArrayList so the result is a fixed list of ids.
		return new ArrayList<>(CollectionDecorator.create(namesOfObjectsUsedBy, new IdToNameConverter(storage)));
	}

	/**
	 * Converts object name to its id in the given storage
	 *
	 */
	public static class IdToNameConverter implements Getter<String, Long> {
		private final ObjectStorage<? extends NamedIdObject<Long>> objectStorage;

		/**
		 * Package-private constructor, so only code in this package can build the converter.
		 */
		IdToNameConverter(ObjectStorage<? extends NamedIdObject<Long>> objectStorage) {
			this.objectStorage = objectStorage;
		}

		@Override
		public Long get(String obj) throws RuntimeException {
			// Looks up one name in the storage that was handed in; the result follows whatever
			// findIdByName returns for an unknown name.
			return objectStorage.findIdByName(obj);
		}
	}

	/**
    * @param userSession -  for which the skills will be fetched
    * @return skills of the user passed as parameter, or empty collection if the user has no partition
    * @throws java.rmi.RemoteException
    */
	public static Collection<UserGroupKeyValue> getSkillsForMatch(CCUserSession userSession)
            throws RemoteException, ObjectNotFoundException {
		// With no partition there is no user home to ask, so an empty list is returned.
		Long partitionId = userSession.getPartitionId();
		return partitionId == null ? Collections.emptyList() :
				CustomerLocalHomes.getUserHome(partitionId).getUserGroupValues(userSession.getUserId());
	}

	/**
	 * returns agent groups of the caller, or empty collection
	 * if the caller is not an agent or supervisor, or has no partition
	 *
	 * @param userSession - user session of agent (supervisor or agent)
	 * @return - agent groups of the caller, or empty collection
	 */
	public static Collection<AgentGroupKeyValue> getGroupsForMatch(CCUserSession userSession) throws RemoteException {
    	// Other session kinds do not belong to agent groups, so they get an empty list.
    	if ((userSession instanceof CCAgentSession) || (userSession instanceof CCSupervisorSession)) {
        	final Long partitionId = userSession.getPartitionId();
         	if (partitionId != null) {
				return AgentGroupUtil.getLocalHome(partitionId).findKeyValuesByUserId(userSession.getUserId());
			}
		}

		return Collections.emptyList();
	}

	public static boolean isInboundCampaign(PDCampaignValue campaign) {
		return CampaignUtils.isInbound(campaign);
	}

	public static boolean isOutboundCampaign(PDCampaignValue campaign) {
		return CampaignUtils.isOutbound(campaign);
	}

	public static boolean isAutoDialCampaign(PDCampaignValue campaign) {
		return CampaignUtils.isAutodial(campaign);
	}

	/**
	 * @return the type given by the campaign flags (inbound, outbound, autodial, checked in that
	 * order), or null when no type flag is set
	 */
	public static CampaignType getCampaignType(PDCampaignValue campaign) {
		if (isInboundCampaign(campaign)) {
			return CampaignType.INBOUND;
		}
		if (isOutboundCampaign(campaign)) {
			return CampaignType.OUTBOUND;
		}
		if (isAutoDialCampaign(campaign)) {
			return CampaignType.AUTODIAL;
		}
		return null;
	}

	/**
	 * Gives every list of a campaign a distinct order number (priority) from 1 to the number of
	 * lists, which is what the dialer requires. A list keeps its number when it lies in that range
	 * and no earlier list holds it; the other lists get the free numbers, lowest first, in list
	 * order.
	 *
	 * @param listStates - the lists of one campaign, changed in place
	 */
	public static void updateListPriorities(List<PDListStateValue> listStates) {
		int count = listStates.size();
		boolean[] taken = new boolean[count + 1];
		List<PDListStateValue> unplaced = new ArrayList<>();
		for (PDListStateValue listState : listStates) {
			int priority = listState.getPriority();
			if (priority >= 1 && priority <= count && !taken[priority]) {
				taken[priority] = true;
			} else {
				unplaced.add(listState);
			}
		}
		int next = 1;
		for (PDListStateValue listState : unplaced) {
			while (taken[next]) {
				next++;
			}
			taken[next] = true;
			listState.setPriority(next);
		}
	}

	/**
	 * @param pngBytes - png bytes for checking
	 * @param height - icon height
	 * @param width - icon width
	 * @param desc - icon description
	 */
	public static void checkIcons(byte[] pngBytes, final int height, final int width, final String desc)
			throws InvalidIconException {
		// try-with-resources closes the image stream on every path, including when one of the
		// checks throws.
		try (
				ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(pngBytes));
		) {
			if (stream == null) {
				throw new InvalidIconException("Incorrect png icon: " + desc);
			}
			final Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
			if (!iter.hasNext()) {
				throw new InvalidIconException("Incorrect png icon: " + desc);
			}
			ImageReader reader = iter.next();
			try {
				ImageReadParam param = reader.getDefaultReadParam();
				// The stream is marked seek-forward-only and metadata is ignored, since only the
				// first image's pixels and size are needed.
				reader.setInput(stream, true, true);
				BufferedImage img = reader.read(0, param);
				if (img == null) {
					throw new InvalidIconException("Passed icon is not png image: " + desc);
				} else if (!"png".equalsIgnoreCase(reader.getFormatName())) {
					throw new InvalidIconException("The image is not png: " + desc);
				} else if (img.getHeight() != height || img.getWidth() != width) {
					throw new InvalidIconException.InvalidPngSizeException("Wrong size of the png icon: " + desc +
							". Expected " + height + "x" + width, height, width);
				}
			} finally {
				// The reader is disposed even when a check throws, so its native resources are
				// freed.
				reader.dispose();
			}
		} catch (IOException | RuntimeException exc) {
			// IO and runtime failures, for example a corrupt stream, are wrapped so that callers
			// only see InvalidIconException.
			throw new InvalidIconException(desc + " is invalid", exc);
		}
	}

	/**
	 * Brings the user's client-run permissions in line with the user's roles and the domain's
	 * extents: the agent clients stay allowed only to a user with the Agent role, the supervisor
	 * clients only to one with the DomainSupervisor role; the Java clients only where the domain
	 * is not "Web Only", the web clients only where the domain is "Web Enabled" or "Web Only".
	 * Permissions are only taken away here, never granted.
	 *
	 * @return the given flags, changed in place
	 */
	public static boolean[] adjustClientRunFlags(boolean[] flags, RoleValue[] roles, long extentsFlags) {
		ClientAppType offered = ClientAppTypeResolver.mapExtentsFlagsToDomainType(extentsFlags).getAppType();
		boolean javaOffered = offered.containsJava();
		boolean webOffered = offered != ClientAppType.JAVA;
		boolean agent = hasRole(roles, UserRole.AGENT);
		boolean supervisor = hasRole(roles, UserRole.SUPERVISOR);
		keepOnlyIf(flags, UserPermission.CAN_RUN_JAVA_CLIENT.getIndex(), agent && javaOffered);
		keepOnlyIf(flags, UserPermission.CAN_RUN_WEB_CLIENT.getIndex(), agent && webOffered);
		keepOnlyIf(flags, UserPermission.CAN_RUN_JAVA_SUPERVISOR.getIndex(), supervisor && javaOffered);
		keepOnlyIf(flags, UserPermission.CAN_RUN_WEB_SUPERVISOR.getIndex(), supervisor && webOffered);
		return flags;
	}

	private static boolean hasRole(RoleValue[] roles, UserRole role) {
		if (roles != null) {
			for (RoleValue r : roles) {
				if (r != null && role.getTextName().equals(r.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	private static void keepOnlyIf(boolean[] flags, int bit, boolean allowed) {
		if (!allowed && FlagsUtil.isSet(flags, bit)) {
			FlagsUtil.unset(flags, bit);
		}
	}
}
