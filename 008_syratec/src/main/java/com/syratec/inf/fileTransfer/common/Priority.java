/*
 * Ordered priority made of an int hard part, compared first, and a long soft part that breaks
 * ties. The copy constructor shifts the soft part and clamps it when the sum wraps past the long
 * range. equals and hashCode use the same two fields as compareTo.
 */
package com.syratec.inf.fileTransfer.common;

public class Priority implements Comparable<Priority> {
	private long softPriority;
	private int hardPriority;

	public Priority(int hardPriority, long softPriority) {
		this.hardPriority = hardPriority;
		this.softPriority = softPriority;
	}
	
	public Priority(Priority priority, long softPriorityShift) {
		hardPriority = priority.hardPriority;
		softPriority = softPriorityShift + priority.softPriority;
		// Wrap check: a base of Long.MAX_VALUE shifted by 1 sums to Long.MIN_VALUE. That sum is
		// below the base, so the positive-shift branch sets Long.MIN_VALUE. A negative shift that
		// wraps is set to Long.MAX_VALUE.
		if(softPriorityShift < 0){
			if(softPriority > priority.softPriority) // wrapped around
				softPriority = Long.MAX_VALUE;
		}else if(softPriorityShift > 0){ // wrapped around
			if(softPriority < priority.softPriority)
				softPriority = Long.MIN_VALUE;			
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Priority o) {
		// Hard priority decides first; soft priority only breaks ties. A null argument counts as
		// smaller.
		if(this == o)
			return 0;
		if(o == null)
			return 1;
		if(hardPriority > o.hardPriority)
			return 1;
		if(hardPriority < o.hardPriority)
			return -1;
		if(softPriority > o.softPriority)
			return 1;
		if(softPriority < o.softPriority)
			return -1;
		return 0;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 103;
		long bigPrime = 2038076057L;
		int result = 1;
		result = prime * result + hardPriority;
		// The long is reduced modulo a constant before the int cast, which keeps its remainder
		// rather than its raw low bits.
		result = prime * result + (int) (softPriority % bigPrime);
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Priority other = (Priority) obj;
		if (hardPriority != other.hardPriority)
			return false;
		if (softPriority != other.softPriority)
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("{h").append(hardPriority).append(", s").append(softPriority).append('}');
		return buf.toString();
	}
	
}
