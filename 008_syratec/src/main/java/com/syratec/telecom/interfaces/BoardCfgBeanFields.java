/*
 * Holds one shared getter object per board configuration property, each reading a single value
 * from a BoardCfgLocal, plus an extractor that pairs a board's id with its name.
 * BoardCfgBeanLoggerFactory pairs these getters with meta fields from BoardCfgBeanMetaObject to
 * build field loggers. It also passes the extractor to its creation, update and removal loggers so
 * they can identify the board concerned. None of the getters keeps any fields, so one instance of
 * each is shared by all callers.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.HostLocal;
import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class BoardCfgBeanFields {
	/**
	 * Each getter calls the matching accessor on the object passed in, so a null object raises
	 * NullPointerException. No getter caches a value, so every call reads the bean's current
	 * state. getId already returns a Long, so unlike the primitive-backed getters below this one
	 * can yield null.
	 */
	public static final FieldValueGetter<BoardCfgLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Long>() {
		@Override
		public Long getValue(BoardCfgLocal object) {
			return object.getId();
		}
	};
	/**
	 * Returns the related host bean itself rather than an id, so a caller that logs it gets
	 * whatever representation that bean provides.
	 */
	public static final FieldValueGetter<BoardCfgLocal, HostLocal> HOST_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, HostLocal>() {
		@Override
		public HostLocal getValue(BoardCfgLocal object) {
			return object.getHost();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, String>() {
		@Override
		public String getValue(BoardCfgLocal object) {
			return object.getName();
		}
	};
	/**
	 * getFlags returns a primitive long, which autoboxing wraps into a Long here. The int
	 * accessors below are boxed to Integer the same way, so these getters never return null for a
	 * non-null board.
	 */
	public static final FieldValueGetter<BoardCfgLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Long>() {
		@Override
		public Long getValue(BoardCfgLocal object) {
			return object.getFlags();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, Integer> INITORDER_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Integer>() {
		@Override
		public Integer getValue(BoardCfgLocal object) {
			return object.getInitOrder();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, Integer> MANUF_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Integer>() {
		@Override
		public Integer getValue(BoardCfgLocal object) {
			return object.getManuf();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, Integer> TYPE_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Integer>() {
		@Override
		public Integer getValue(BoardCfgLocal object) {
			return object.getType();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, Integer> MODE_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Integer>() {
		@Override
		public Integer getValue(BoardCfgLocal object) {
			return object.getMode();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, Integer> MODULEID_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Integer>() {
		@Override
		public Integer getValue(BoardCfgLocal object) {
			return object.getModuleId();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, String> COMMENTS_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, String>() {
		@Override
		public String getValue(BoardCfgLocal object) {
			return object.getComments();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, Integer> INITTIMEOUT_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Integer>() {
		@Override
		public Integer getValue(BoardCfgLocal object) {
			return object.getInitTimeout();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, String> BOOTFILE_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, String>() {
		@Override
		public String getValue(BoardCfgLocal object) {
			return object.getBootFile();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, String> IPADDR_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, String>() {
		@Override
		public String getValue(BoardCfgLocal object) {
			return object.getIPAddr();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, String> SUBNETADDR_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, String>() {
		@Override
		public String getValue(BoardCfgLocal object) {
			return object.getSubnetAddr();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, String> GATEWAYADDR_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, String>() {
		@Override
		public String getValue(BoardCfgLocal object) {
			return object.getGatewayAddr();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, Integer> BASEUDP_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Integer>() {
		@Override
		public Integer getValue(BoardCfgLocal object) {
			return object.getBaseUDP();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, String> SYSLOGIP_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, String>() {
		@Override
		public String getValue(BoardCfgLocal object) {
			return object.getSysLogIP();
		}
	};
	/**
	 * getTrunks returns a raw Collection, so the value type here is raw as well; callers get no
	 * element type checking and must cast each entry themselves.
	 */
	public static final FieldValueGetter<BoardCfgLocal, Collection> TRUNKS_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Collection>() {
		@Override
		public Collection getValue(BoardCfgLocal object) {
			return object.getTrunks();
		}
	};
	/**
	 * The same raw-type rule applies to channels.
	 */
	public static final FieldValueGetter<BoardCfgLocal, Collection> CHANNELS_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, Collection>() {
		@Override
		public Collection getValue(BoardCfgLocal object) {
			return object.getChannels();
		}
	};
	public static final FieldValueGetter<BoardCfgLocal, ACBoardCfgLocal> ACBOARDCFG_VALUE_GETTER = new FieldValueGetter<BoardCfgLocal, ACBoardCfgLocal>() {
		@Override
		public ACBoardCfgLocal getValue(BoardCfgLocal object) {
			return object.getACBoardCfg();
		}
	};

	
	/**
	 * Builds the board identity from the id and name getters declared above. Because those fields
	 * come earlier in the class, they are already initialised when this extractor is created and
	 * when its methods run. Changing either getter changes how all three loggers in
	 * BoardCfgBeanLoggerFactory identify a board.
	 */
	public static IdNameExtractor<BoardCfgLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<BoardCfgLocal, Long>() {
		@Override
		public Long getId(BoardCfgLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(BoardCfgLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
