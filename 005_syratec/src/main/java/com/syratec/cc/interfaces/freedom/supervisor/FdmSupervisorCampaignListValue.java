package com.syratec.cc.interfaces.freedom.supervisor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Record counters for one campaign list. The unreachable fields split excluded records by reason.
 */
@Getter
@AllArgsConstructor
@ToString
public class FdmSupervisorCampaignListValue implements Serializable {
    /**
     * Fields have no setters and are set only through the constructor.
     */
    private long timeStamp;
    /** Общее количество записей */
    private int totalRecords;
    /** Количество новых записей (необработанные) */
    private int newRecords;
    /** Количество "final" статусов */
    private int finalRecords;
    private int inProgressRecords;
    /**Количество записей, не прошедших фильтр критерии*/
    private int unreachableCriteria;
    /**Количество записей, не прошедших по Max Number of Attempts*/
    private int unreachableMaxAttempts;
    /**Количество записей, не прошедших по признаку DND/DNC*/
    private int unreachableDNDDNC;
    /**Количество записей, не прошедших по признаку номер отключен*/
    private int unreachableDisableNumbers;
}
