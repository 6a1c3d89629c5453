/*
 * Immutable tally of work: domain count, file count, an optional fractional connections value and
 * an address count. The summing constructor, substract and the scaling constructor each build a
 * new object. Connections stays null only when every input's connections is null; otherwise a null
 * side counts as 0.0.
 */
package com.syratec.inf.fileTransfer.core.node;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FTWorkQuantity implements Serializable {
	private static final long serialVersionUID = 10012014L;
	public final int domains;
	public final long files;
	public final Double connections;
	public final int addresses;
	
	
	public FTWorkQuantity(int domains, long files, Double connections,
			int addresses) {
		super();
		this.domains = domains;
		this.files = files;
		this.connections = connections;
		this.addresses = addresses;
	}

	/**
	 * Default used for one entity: domains=1, files=0, connections null, addresses=1.
	 */
	public FTWorkQuantity() {
		this( 1, 0, null, 1);
	}

	public FTWorkQuantity(int domains, long files) {
		this(domains, files, null, 1);
	}
	
	public static FTWorkQuantity substract(FTWorkQuantity from, FTWorkQuantity substracted){
		Double connections = from.connections == null && substracted.connections == null 
				?  null
				:   (from.connections != null ? from.connections.doubleValue() : 0.0) - (substracted.connections != null ? substracted.connections.doubleValue() : 0.0);
		return new FTWorkQuantity(from.domains - substracted.domains,
				from.files - substracted.files,
				connections,
				from.addresses - substracted.addresses);
	}

	public FTWorkQuantity(FTWorkQuantity oth) {
		this(oth.domains, oth.files, oth.connections, oth.addresses);
	}
	/**
	 * Integer fields are truncated toward zero after scaling; e.g. 3 domains times 0.5 gives 1,
	 * and 5 files times 0.5 gives 2.
	 */
	public FTWorkQuantity(FTWorkQuantity oth, double multiplier ) {
		this( (int)(oth.domains * multiplier), 
				(long)(oth.files * multiplier), 
				oth.connections == null ? null : oth.connections * multiplier,
				(int)(oth.addresses * multiplier));
	}
	
	public FTWorkQuantity(FTWorkQuantity a1, FTWorkQuantity a2) {
		this.domains = a1.domains + a2.domains;
		this.files = a1.files + a2.files;
		this.connections = a1.connections == null && a2.connections == null 
				?  null
				:   (a1.connections != null ? a1.connections.doubleValue() : 0.0) + (a2.connections != null ? a2.connections.doubleValue() : 0.0);
		this.addresses = a1.addresses + a2.addresses;
	}

	/**
	 * Addresses and connections are left out of the text.
	 */
	@Override
	public String toString() {
		return "[domains=" + domains + ", files=" + files + ']';
	}
}
