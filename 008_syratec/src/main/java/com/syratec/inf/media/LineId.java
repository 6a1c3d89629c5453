/*
 * Identifies a line by its partition id, carrying the partition name only for display. equals and
 * hashCode both use only partitionId, so two ids with the same partition but different names are
 * equal and interchangeable as map keys.
 */
package com.syratec.inf.media;

/**
 * Identifies a shaped line by its partition
 * 
 *
 */
 class LineId
{

    private final long partitionId;
    private final String partitionName;

    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves; for id 5 the result
        // is 31 * 1 + 5 = 36.
        result = PRIME * result + (int) (partitionId ^ (partitionId >>> 32));
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final LineId other = (LineId) obj;
        return partitionId == other.partitionId;
    }

    LineId(long partitionId, String partitionName)
    {
        this.partitionId = partitionId;
        this.partitionName = partitionName;
    }

    LineId(long partitionId)
    {
        this.partitionId = partitionId;
        this.partitionName = null;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // A null name prints as <unknown>, giving for example "<unknown>(7)".
        sb.append(partitionName != null ? partitionName : "<unknown>");
        sb.append('(');
        sb.append(partitionId);
        sb.append(')');
        return sb.toString();      
    }
    
    

    /**
     * @return partitionId
     */
    public long getPartitionId()
    {
        return partitionId;
    }

    /**
     * @return partitionName
     */
    public String getPartitionName()
    {
        return partitionName;
    }

}
