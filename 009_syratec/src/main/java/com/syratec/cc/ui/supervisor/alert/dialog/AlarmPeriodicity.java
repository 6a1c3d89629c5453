package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.constants.client.supervisor.UIConstants;

/**
 * The choices of the alert dialog for playing alarms: never, once, or again after a period. The
 * name is the command the dialog's action is registered under; the title labels its radio button.
 */
public enum AlarmPeriodicity {
    NEVER("alarmNever") {
        @Override
        public String getTitle() {
            return Strings.OPTION_DISABLE_ALARMS;
        }
    },
    ONCE("alarmOnce") {
        @Override
        public String getTitle() {
            return UIConstants.ALARM_PERIODICITY_ONCE;
        }
    },
    PERIOD("alarmPeriod") {
        @Override
        public String getTitle() {
            return UIConstants.ALARM_PERIODICITY_PERIOD;
        }
    };

    /**
     * This is the command name that getName returns. The inherited name() still returns the
     * constant's name, so for ONCE it gives "ONCE", not "alarmOnce".
     */
    private final String name;

    private AlarmPeriodicity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Each constant supplies its own radio button label.
     */
    public abstract String getTitle();
}
