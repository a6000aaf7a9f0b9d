/*
 * Holds one peer's identity: an id, a name, an optional label, type and flag bit sets, and a list
 * of extra string values. Type and flag bits can be set directly as integers, or parsed from a
 * configuration string by matching keyword names against two per-instance maps. getIdAndLabel
 * builds a display form from the id and the label. equals and hashCode compare every instance
 * field, including both keyword maps.
 */
package com.nornemex.legacydatasrc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class PeerInfo {

	/** Type bitmask - mask of types used for DSPeer types announcement system */
	public static final int T_USERMASK = 0xFF;
	/** Type bit - supports subject requests, data, and status updates */
	public static final int T_ACTIVE = 0x01;
	/** Type bit - supports data contribution */
	public static final int T_CONTRIB = 0x02;
	/** Type bit - supports informational messages */
	public static final int T_MSG = 0x100;

	/**
	 * Keyword-to-bit table read by setType(String). Because "USERMASK" maps to 0xFF, a string
	 * containing it also sets the ACTIVE and CONTRIB bits.
	 */
	private final Map<String, Integer> typeMap = new HashMap<String, Integer>() {

		{
			put("USERMASK", T_USERMASK);
			put("ACTIVE", T_ACTIVE);
			put("CONTRIB", T_CONTRIB);
			put("MSG", T_MSG);
		}
	};

	/** Flag bitmask - mask of flags used for DSPeer communication */
	public static final int F_USERMASK = 0xFF;
	/** Flag bit - indicates the peer will send from the last received sequence number */
	public static final int F_SENDFROMSEQ = 0x01;
	/** Flag bit - send from field */
	public static final int F_SENDFROMFIELD = 0x02;
	/** Flag bit - receive automatic replay */
	public static final int F_RECVAUTOREPLAY = 0x04;
	/** Flag bit - indicates that a client should not connect to this peer */
	public static final int F_NOCONNECT = 0x08;
	/** Flag bit - indicates that a client should reconnect to the peers if it looses the connection */
	public static final int F_RECONNECT = 0x100;
	/** Flag bit - indicates to the client that this peer is a failover for the remaining peers */
	public static final int F_FAILOVER = 0x200;

	/**
	 * Keyword-to-bit table read by setFlags(String). "USERMASK" maps to 0xFF, so it sets the low
	 * eight flag bits at once, but not RECONNECT or FAILOVER.
	 */
	private final Map<String, Integer> flagMap = new HashMap<String, Integer>() {

		{
			put("USERMASK", F_USERMASK);
			put("SENDFROMSEQ", F_SENDFROMSEQ);
			put("SENDFROMFIELD", F_SENDFROMFIELD);
			put("RECVAUTOREPLAY", F_RECVAUTOREPLAY);
			put("NOCONNECT", F_NOCONNECT);
			put("RECONNECT", F_RECONNECT);
			put("FAILOVER", F_FAILOVER);
		}
	};

	/**
	 * An id of 0 is left out of getIdAndLabel when a label is present.
	 */
	private int id = 0;
	private String name;
	private int flags;
	private int type;
	private String label;
	/**
	 * Starts as an empty list, but setExtraVals and setExtraValsCopy can set it to null, and
	 * addExtraVal then throws NullPointerException.
	 */
	private List<String> extraVals;

	@Deprecated
	public PeerInfo(String name) {
		this.name = name;
		this.extraVals = new ArrayList<String>();
	}

	@Deprecated
	public final int getId() {
		return id;
	}

	@Deprecated
	public String getName() {
		return name;
	}

	@Deprecated
	public final int getFlags() {
		return flags;
	}

	@Deprecated
	public final int getType() {
		return type;
	}

	@Deprecated
	public final void setName(String name) {
		this.name = name;
	}

	@Deprecated
	public final void setId(int id) {
		this.id = id;
	}

	@Deprecated
	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<String> getExtraVals() {
		return extraVals;
	}

	public String getExtraValsString() {
		// A null list and an empty list both print as "[]".
		if (extraVals == null || extraVals.size() == 0) {
			return "[]";
		} else {
			return extraVals.toString();
		}
	}

	public void setExtraValsCopy(List<String> extraVals) {
		if (extraVals != null) {
			// Copies the list, so later changes to the caller's list are not seen here.
			this.extraVals = new ArrayList<String>(extraVals);
		} else {
			this.extraVals = null;
		}
	}

	public void setExtraVals(List<String> extraVals) {
		// Keeps the caller's list itself, so changes on either side are shared.
		this.extraVals = extraVals;
	}

	public void addExtraVal(String extraHandshakeValue) {
		extraVals.add(extraHandshakeValue);
	}

	@Deprecated
	public String getIdAndLabel() {
		StringBuilder sb = new StringBuilder();
		// For example, id 7 with no label gives "7", id 7 with label "east" gives "7 (east)", and
		// id 0 with label "east" gives "east".
		if (label == null) {
			sb.append(id);
		} else {
			if (id != 0) {
				sb.append(id);
				sb.append(" (");
			}
			sb.append(label);
			if (id != 0) {
				sb.append(")");
			}
		}
		return sb.toString();
	}

	@Deprecated
	public void setFlags(String flagsConfig) {
		// Matching uses substring search, and bits are ORed into the current flags, never cleared.
		// For example, "SENDFROMSEQ,FAILOVER" adds 0x01 | 0x200 = 0x201. A null string throws
		// NullPointerException.
		for (String flagString : flagMap.keySet()) {
			if (flagsConfig.contains(flagString)) {
				this.flags |= flagMap.get(flagString);
			}
		}
	}

	@Deprecated
	public final void setType(int type) {
		this.type = type;
	}

	@Deprecated
	public void setType(String typeConfig) {
		// Works the same way as setFlags(String). For example, "ACTIVE MSG" adds 0x01 | 0x100 =
		// 0x101 to the current type.
		for (String typeString : typeMap.keySet()) {
			if (typeConfig.contains(typeString)) {
				this.type |= typeMap.get(typeString);
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash changes whenever a mutable field or the extraVals contents change, so an
		// instance should not be changed while it is held in a hash-based collection.
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((flagMap == null) ? 0 : flagMap.hashCode());
		result = prime * result + flags;
		result = prime * result + id;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + type;
		result = prime * result + ((typeMap == null) ? 0 : typeMap.hashCode());
		result = prime * result + ((extraVals == null) ? 0 : extraVals.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PeerInfo other = (PeerInfo)obj;
		if (label == null) {
			if (other.label != null) return false;
		} else if (!label.equals(other.label)) return false;
		if (flagMap == null) {
			if (other.flagMap != null) return false;
		} else if (!flagMap.equals(other.flagMap)) return false;
		if (flags != other.flags) return false;
		if (id != other.id) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (type != other.type) return false;
		if (typeMap == null) {
			if (other.typeMap != null) return false;
		} else if (!typeMap.equals(other.typeMap)) return false;
		if (extraVals == null) {
			if (other.extraVals != null) return false;
		} else if (!extraVals.equals(other.extraVals)) return false;
		return true;
	}

	@Override
	@Deprecated
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("PeerInfo@");
		// Because this uses the field-based hashCode, the number shown identifies the content
		// rather than the object.
		buff.append(this.hashCode());
		buff.append(": [name=");
		buff.append(name);
		buff.append(", id=");
		buff.append(id);
		buff.append(", type=");
		buff.append(type);
		buff.append(", flags=");
		buff.append(flags);
		buff.append(", label=");
		buff.append(label);
		buff.append(", extraVals=");
		buff.append(extraVals);
		buff.append("]");
		return buff.toString();
	}
}
