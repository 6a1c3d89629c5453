package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Set;

/**
 * Стат вью.
 */
public class StatsWindow implements Serializable {
    private static final long serialVersionUID = 1L;

    /** тип стат вью */
    private int windowType;
    
    /** смещение в часах, 255 - любое */
    private int hourOffset;
    
    /** время стат вью */
    private int windowTime;

    /** lifetime stat */
    public static final StatsWindow WND_LIFETIME = new StatsWindow(0, 0, 0);

    /** rolling hour stat */
    public static final StatsWindow WND_ROLLING_HOUR   = new StatsWindow(4, 0, 0);

    /** ежемесячный отчет */
    public static final StatsWindow WND_MONTH_ANY = new StatsWindow(2, 255, 0);

    /** еженедельный отчет */
    public static final StatsWindow WND_WEEK_ANY = new StatsWindow(1, 255, 0);

    /** почасовой отчет */
    public static final StatsWindow WND_HOUR_ANY = new StatsWindow(3, 255, 0);

    /** посуточный отчет с учетом зоны */
    public static final StatsWindow WND_TIMEZONED_ANY = new StatsWindow(5, 255, 0);

    /**
     * Конструктор
     * @param windowType тип стат вью
     * @param hourOffset смещение в часах
     */    
    @Deprecated
    public StatsWindow(int windowType, int hourOffset)
    {
        this.windowType = windowType; 
        this.hourOffset = hourOffset;
        // The two-argument form always sets windowTime to 5, so a window built this way never
        // equals one built with the three-argument form and a different time.
        this.windowTime = 5;
    }

    /**
     * windowHour is stored as windowTime, which equals and hashCode both include.
     */
    public StatsWindow(int windowType, int hourOffset, int windowHour)
    {
        this.windowType = windowType;
        this.hourOffset = hourOffset;
        this.windowTime = windowHour;
    }

    public StatsWindow(final StatsWindow statsWnd)
    {
        this.windowType = statsWnd.windowType;
        this.hourOffset = statsWnd.hourOffset;
        this.windowTime = statsWnd.windowTime;
    }

    /**
     * Получить смещение в часах
     * @return
     */
    public int getHourOffset() {
        return hourOffset;
    }

    /**
     * Установить смешение в часах
     * @param hourOffset
     */
    public void setHourOffset(int hourOffset) {
        this.hourOffset = hourOffset;
    }

    /**
     * Получить тип стат вью
     * @return
     */
    public int getWindowType() {
        return windowType;
    }

    /**
     * Установить тип стат вью
     * @param windowType the windowType to set
     */
    public void setWindowType(int windowType) {
        this.windowType = windowType;
    }

    /**
     * @return the windowTime
     */
    public int getWindowTime() {
        return windowTime;
    }

    /**
     * Установить время отчета
     * @param windowTime the windowTime to set
     */
    public void setWindowTime(int windowTime) {
        this.windowTime = windowTime;
    }

    /**
     * Check stats window type
     * @param panel
     * @return true if type is found
     */
    public boolean in(Set<StatsWindow> panel) {
        // A null set matches nothing instead of failing.
        if(panel == null) {
            return false;
        }
        for (StatsWindow sw : panel) {
            // Only type and offset are compared here; windowTime is ignored, so windows differing
            // only in time still match.
            if (sw.windowType == this.windowType) {
                // An offset of 255 on this window matches any offset in the set, but 255 in the
                // set entry does not widen the match.
                if (sw.hourOffset == this.hourOffset || this.hourOffset == 255) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof StatsWindow)) {
            return false;
        }
        StatsWindow other = (StatsWindow) obj;
        // Unlike in(), all three fields must agree and 255 has no wildcard meaning.
        return windowType == other.windowType && hourOffset == other.hourOffset && windowTime == other.windowTime;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, keeping equal windows in the same hash bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + hourOffset; 
        result = prime * result + windowTime;
        result = prime * result + windowType;
        return result;
    }

    /**
     * Создать новый стат вью без времени
     */
    public StatsWindow getTruncatedStatsWindow() {
        // Setting windowTime to 0 gives a window that equals the predefined constants, which all
        // use time 0.
        return new StatsWindow(windowType, hourOffset, 0);
    }
    
    @Override
    public String toString() {
        return "{wtype:" + this.windowType + " offs:" + this.hourOffset + " wtime:" + this.windowTime + '}';
    }
}
