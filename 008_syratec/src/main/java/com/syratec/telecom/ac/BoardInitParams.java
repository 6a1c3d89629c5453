/*
 * Gathers the start-up data for one board from its BoardCfgLocal. It holds the board and AC board
 * values, the trunk configs keyed by trunk id, and the PSTN channel configs grouped by trunk. It
 * also keeps the first channel of type 4 and that channel's register group name. init must run
 * before the getters, because most of them read bcv or abcv, which start as null. Board index,
 * server id and init order can be set by the caller afterwards. compareTo sorts boards by the init
 * order stored in the board config.
 */
package com.syratec.telecom.ac;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.telecom.interfaces.ACBoardCfgLocal;
import com.syratec.telecom.interfaces.ACBoardCfgValue;
import com.syratec.telecom.interfaces.BoardCfgLocal;
import com.syratec.telecom.interfaces.BoardCfgValue;
import com.syratec.telecom.interfaces.ChannelCfgLocal;
import com.syratec.telecom.interfaces.ChannelCfgLocalHome;
import com.syratec.telecom.interfaces.ChannelCfgValue;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.interfaces.TrunkCfgValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * This class stores board residual data.
 */
public class BoardInitParams implements Comparable<BoardInitParams> {
	private BoardCfgValue bcv = null;
	private ACBoardCfgValue abcv = null;

	/**
	 * Maps trunk id to its TrunkCfgValue. init replaces the whole map.
	 */
	private Map<Integer, Object> tcfg = new HashMap<>();
	/**
	 * Maps trunk id to the light config values of the PSTN channels (type 2) on that trunk.
	 */
	private Map<Integer, List<Object>> pstnCfgs = new HashMap<>();

	private int boardIdx = 0;
	private int initOrder = 0;
	private int serverId = 0;

	private String regGroup;

	private ChannelCfgValue confCfg = null;
	private final Logger log;
	public BoardInitParams(Logger log) {
		this.log = log;
	}

	/**
	 * Throws TelecomException when bcl or its AC board config is missing, when a channel lookup
	 * fails with FinderException, or when any single PSTN channel cannot be read.
	 */
	public void init(BoardCfgLocal bcl)
		throws TelecomException {
		if(bcl == null) {
			throw new TelecomException("BoardCfgLocal=null");
		}
		bcv = bcl.getBoardCfgValue();

		ACBoardCfgLocal abcl = bcl.getACBoardCfg();
		if(abcl == null) {
			throw new TelecomException("error reading ac_board_cfg for "
				+ bcv.getName() + " board");
		}
		abcv = abcl.getACBoardCfgValue();
		initOrder = bcv.getInitOrder();

		TrunkCfgValue[] trunkCfg = bcv.getTrunkCfgs();
		// If two trunks share an id, the later one in the array replaces the earlier one.
		Map<Integer, TrunkCfgValue> trunkCfgMap = new HashMap<>();

		for(TrunkCfgValue tcv: trunkCfg) {
			trunkCfgMap.put(Integer.valueOf(tcv.getTrunkId()), tcv);
		}

		// let's iterate through that set and add all informations from here
		// making adjustments to nfas if any
		for(int trunkId: trunkCfgMap.keySet()) {
			// The fixes change the TrunkCfgValue objects in place, so tcfg, which is built from
			// this map next, holds the corrected protocols.
			verifyAndFixNfasTrunkProtocol(trunkId, trunkCfgMap);
		}
		tcfg = new HashMap<>(trunkCfgMap);

		// retrieve list of channels belonging to this board
		// and populate <trunkId, pstnCfgs> map
		try {
			ChannelCfgLocalHome ccLH = LocalHomes.getChannelCfgHome(false);

			// Only the first channel of type 4 found for this board is used. Its register group
			// name becomes regGroup.
			ChannelCfgLocal confCfgLocal =
				(ChannelCfgLocal) ccLH.findByBoardChannelType(bcv.getName(), 4).iterator().next();
			confCfg = confCfgLocal.getChannelCfgValue();
			regGroup = confCfg.getRegisterGroupValue().getName();

			Collection<ChannelCfgLocal> pstnChannels =
				ccLH.findByBoardChannelType(bcv.getName(), 2);
			// for each pstn channel for this board
			for(ChannelCfgLocal ccl: pstnChannels) {
				try {
					int trunkId = ccl.getTrunk();
					// The list for a trunk is created when its first channel is seen. Channels are
					// then appended in the order the finder returns them.
					List<Object> cfgs = pstnCfgs.get(Integer.valueOf(trunkId));
					if(cfgs == null) {
						cfgs = new ArrayList<>();
						pstnCfgs.put(Integer.valueOf(trunkId), cfgs);
					}
					cfgs.add(ccl.getChannelCfgLightValue());
				}
				catch(Exception ex) {
					throw new TelecomException(" Exception on split channel cfgs", ex);
				}
			}
		}
		catch(FinderException fe) {
			throw new TelecomException("Exception getting channelCfg", fe);
		}
	}

	public BoardCfgValue getBoardCfg() {
		return bcv;
	}

	public ACBoardCfgValue getACBoardCfg() {
		return abcv;
	}

	public Map<Integer, Object> getTrunksCfg() {
		return tcfg;
	}

	public Map<Integer, List<Object>> getPstnChannelsCfg() {
		return pstnCfgs;
	}

	public ChannelCfgValue getConfCfgValue() {
		return confCfg;
	}

	public int getInitOrder() {
		return initOrder;
	}

	public int getInitTimeout() {
		return bcv.getInitTimeout();
	}

	public void setInitOrder(int order) {
		initOrder = order;
	}

	public int getMode() {
		return bcv.getMode();
	}

	public int getType() {
		return bcv.getType();
	}

	/**
	 * True only when the bus master/slave selection equals 1.
	 */
	public boolean getMasterClock() {
		return abcv.getBusMasterSlaveSelection() == 1;
	}

	public int getModuleId() {
		return bcv.getModuleId();
	}

	public void setBoardIdx(int idx) {
		boardIdx = idx;
	}

	public int getBoardIdx() {
		return boardIdx;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getServerId() {
		return serverId;
	}

	public Long getId() {
		return bcv.getId();
	}

	public String getDbName() {
		return bcv.getName();
	}

	public String getRegGroup() {
		return regGroup;
	}
	
	@Override
	public int compareTo(BoardInitParams bip) {
		// Reads the init order from bcv, not from the initOrder field, so setInitOrder has no
		// effect on sorting. Example: orders 3 and 1 give +1, so the board with order 1 sorts
		// first.
		int ownOrder = bcv.getInitOrder();
		int otherOrder = bip.bcv.getInitOrder();
		if (ownOrder > otherOrder) {
			return +1;
		}
		else if (ownOrder < otherOrder) {
			return -1;
		}
		return 0;
	}

	/**
	 * Checks only trunks whose NFAS group is above 0 and whose D-channel value is 2. The first
	 * trunk in the same group with D-channel 0 supplies the protocol. Example: trunk 5 in group 1
	 * has protocol 3 and its group's primary has 7, so trunk 5 is set to 7 and an error is logged.
	 * If no primary is found, nothing changes. Exceptions are logged and not thrown.
	 */
	private void verifyAndFixNfasTrunkProtocol(int trunkId,
		Map<Integer, TrunkCfgValue> trunkCfgMap) {
		final TrunkCfgValue tcv = trunkCfgMap.get(trunkId);
		try {
			int grp = tcv.getIsdnNfasGroup();
			if(grp <= 0)
				return;

			int protocol = tcv.getProtocol();
			if(tcv.getDCh() != 2)
				return;

			// this is backup trunk interface, has to have same protocol set
			// as primary

			// first find primary trunk to compare protocols
			for(TrunkCfgValue tcv2: trunkCfgMap.values()) {
				if(tcv2.getIsdnNfasGroup() == grp && tcv2.getDCh() == 0) {
					int protocol2 = tcv2.getProtocol();

					if(protocol != protocol2) {
						log
							.error("Configuration error - trunk "
								+ trunkId + " has protocol set to "
								+ protocol + " but primary NFAS trunk has "
								+ protocol2 + ", fixed on start");
						tcv.setProtocol(protocol2);
					}

					return;
				}
			}
		}
		catch(Exception e) {
			log.error("verification of NFAS protocol caused exception for trunkId="
				+ trunkId, e);
		}
	}
}
