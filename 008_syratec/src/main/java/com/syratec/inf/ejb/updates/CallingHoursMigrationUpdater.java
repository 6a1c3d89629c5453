/*
 * Migrates a domain's stored calling-hours settings into dialing rules. The domain's settings XML
 * is read from the main database. When it contains exactly one calling-hours element, each weekday
 * that is not open all day becomes a day-of-week dialing rule. Each rule restricts the hours
 * outside that day's allowed window. It is converted by DialingRulesManagerImpl and inserted into
 * the customer database's dialing_rule table under a name not already taken.
 * CallingHoursToDialingRule performs the conversion for one day. CallingHoursMigrationXMLConfig
 * only parses the settings and tests that the element exists.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.conf.dr.DialingRule;
import com.syratec.cc.conf.dr.DialingRuleUtils;
import com.syratec.cc.conf.dr.DialingRulesManagerImpl;
import com.syratec.cc.conf.dr.InvalidDialingRuleException;
import com.syratec.cc.interfaces.DialingRuleValue;
import com.syratec.inf.SqlUtil;
import com.syratec.util.CallsAllowedHoursAndDays;
import com.syratec.util.StateProvince;
import com.syratec.util.XMLConfig;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.TimeZone;

public class CallingHoursMigrationUpdater extends LocalDomainUpdater {

    public CallingHoursMigrationUpdater() {
        super(true, true);
    }

    @Override
    public void run() throws SQLException {
        //get domain settings
        try {
            //get settings by domainId
            String settings = null;
            // Settings come from the main database's domain table, looked up by this updater's
            // domain id. When no row matches, the method logs and returns before touching the
            // customer database.
            ResultSet rs = mainStmt.executeQuery("SELECT settings FROM domain WHERE id=" + domain.domainId);
            try {
                if (rs.next()) {
                    settings = rs.getString("settings");
                } else {
                    log.error("Settings for domain (id=" + domain.domainId + ") do not exist");
                    return;
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }

            //if settings are found - parse them
            if (settings != null) {
                // Parsing the settings XML can fail with a configuration exception. The outer
                // catch then logs it and wraps it in an SQLException.
                CallingHoursMigrationXMLConfig config = new CallingHoursMigrationXMLConfig(settings);

                //check if contains calling hours
                CallsAllowedHoursAndDays callingHoursUtils = new CallsAllowedHoursAndDays();
                // The calling-hours element must appear exactly once. A duplicate path is logged
                // as an error and a missing one as info. Either case ends the migration for this
                // domain without inserting any rule.
                try {
                    config.checkCalllingHours(callingHoursUtils.getPath());
                } catch (XMLConfig.DuplicatePathException dpe) {
                    log.error("Cannot load calls allowed hours and days from domain config", dpe);
                    return;
                } catch (XMLConfig.ElementNotExistException enee) {
                    log.info("Calls allowed hours and days settings are not presented in domain config");
                    return;
                }
                //load calling hours config
                callingHoursUtils.load(config);
                //get time zone for calling hours
                TimeZone tz = callingHoursUtils.getTimeZone();
                log.debug("TimeZone of CallingHours: " + tz);
                // Days whose range type is ALL produce no rule. Every other day produces one,
                // unless conversion fails below.
                for (CallsAllowedHoursAndDays.CAHDDay day : callingHoursUtils.getDays()) {
                    //Skip if TimeRange type is ALL
                    if (day.getType() == CallsAllowedHoursAndDays.TimeRangeType.ALL) continue;
                    //Create Dialing Rule name
                    StringBuilder dialingRuleName = new StringBuilder("Dialing Rule(");
                    // The name is built from the day enum, for example "Dialing Rule(Monday)". A
                    // day outside the seven cases gives "Dialing Rule()".
                    switch (day.getDay()) {
                        case SUNDAY:
                            dialingRuleName.append("Sunday");
                            break;
                        case MONDAY:
                            dialingRuleName.append("Monday");
                            break;
                        case TUESDAY:
                            dialingRuleName.append("Tuesday");
                            break;
                        case WEDNESDAY:
                            dialingRuleName.append("Wednesday");
                            break;
                        case THURSDAY:
                            dialingRuleName.append("Thursday");
                            break;
                        case FRIDAY:
                            dialingRuleName.append("Friday");
                            break;
                        case SATURDAY:
                            dialingRuleName.append("Saturday");
                            break;
                        default:
                            break;
                    }
                    dialingRuleName.append(")");
                    //check if name exists in DB
                    //in case if it exists - append unique number
                    long index = 0;
                    // Probes the whole dialing_rule table, not only this domain's rows, for a free
                    // name. Index 0 tries the bare name, then 1, 2 and so on are appended
                    // directly. If "Dialing Rule(Monday)" and "Dialing Rule(Monday)1" exist, the
                    // loop stops at 2 and the builder becomes "Dialing Rule(Monday)2". The suffix
                    // is added to the builder only once, for the free candidate, so later uses see
                    // the final name.
                    while (true) {
                        ResultSet rs1 = customerStmt.executeQuery("SELECT id FROM dialing_rule WHERE name=" + SqlUtil.quoteSQLString(index != 0 ? dialingRuleName.toString() + index : dialingRuleName.toString()));
                        try {
                            if (!rs1.next()) {
                                if (index > 0) {
                                    dialingRuleName.append(index);
                                }
                                break;
                            }
                        } finally {
                            if (rs1 != null) {
                                rs1.close();
                            }
                        }
                        index++;
                    }
                    DialingRule rule = new CallingHoursToDialingRule(tz, day, dialingRuleName.toString());
                    DialingRuleValue ruleValue = new DialingRuleValue();
                    // A day that cannot be converted is logged and skipped. The loop carries on,
                    // so a domain can end up with rules for only some of its days.
                    try {
                        ruleValue = DialingRulesManagerImpl.createByDialingRule(rule, true, log);
                    } catch (InvalidDialingRuleException idre) {
                        log.error("CallingHours rule " + day + " can not be converted to DialingRule");
                        continue;
                    }
                    // The row id comes from customerIdFactory under the "DialingRule" key. Type
                    // and start and end date-time are written unquoted as the converted value
                    // gives them. Name and field values go through SqlUtil.quoteSQLString.
                    StringBuilder sqlStatement = new StringBuilder();
                    sqlStatement.append("INSERT INTO dialing_rule(id, name, type, field_values, ");
                    sqlStatement.append("start_date_time, end_date_time, domain_fk) VALUES(");
                    sqlStatement.append(customerIdFactory.getIdFor("DialingRule")).append(", ");
                    sqlStatement.append(SqlUtil.quoteSQLString(dialingRuleName.toString())).append(", ");
                    sqlStatement.append(ruleValue.getType()).append(", ");
                    sqlStatement.append(SqlUtil.quoteSQLString(ruleValue.getFieldValues())).append(", ");
                    sqlStatement.append(ruleValue.getStartDateTime()).append(", ");
                    sqlStatement.append(ruleValue.getEndDateTime()).append(", ");
                    sqlStatement.append(domain.domainId).append(")");
                    log.debug("Convert CallingHours " + day + " to DialingRule " + rule);
                    customerStmt.executeUpdate(sqlStatement.toString());
                }
            } else {
                log.debug("Domain settings are empty");
            }
        } catch (Throwable error) {
            log.error("Unexpected error occurs: ", error);
            if (error instanceof SQLException) throw (SQLException) error;
            if (error instanceof RuntimeException) throw (RuntimeException) error;
            if (error instanceof Error) throw (Error) error;
            throw new SQLException(error);
        }
    }

    /**
     * XMLConfig over the stored settings string. It overrides initDefaultVals with an empty body,
     * so this subclass supplies no default values of its own.
     */
    private static class CallingHoursMigrationXMLConfig extends XMLConfig {

        public CallingHoursMigrationXMLConfig(String stream) throws XMLConfigException {
            super(stream);
        }

        @Override
        protected void initDefaultVals() {
        }

        /**
         * Used only as an existence test. The element that getElemByPath returns is discarded, and
         * run relies on the DuplicatePathException or ElementNotExistException it declares.
         */
        public void checkCalllingHours(String path) throws DuplicatePathException, ElementNotExistException {
            //call to getElem for checking it only
            getElemByPath(path, false);
        }
    }

    /**
     * Turns one calling-hours day into an enabled rule for any state that restricts manual calls
     * on that weekday only. It covers the part of the day outside the allowed window.
     */
    private static class CallingHoursToDialingRule extends DialingRule {
        public CallingHoursToDialingRule(TimeZone tz, CallsAllowedHoursAndDays.CAHDDay day, String name) {
            this.name = name;
            this.state = StateProvince.ANY;
            this.enabled = true;
            this.values = new ArrayList<>();
            //Set auto restriction parameters
            this.setTimeZone((TimeZone) tz.clone());
            this.setManualCallsRestricted(true);
            this.setDateRestriction(DialingRule.DateRestriction.DAY_OF_WEEK);
            //Set date restrictions
            this.setDaysOfWeek(DialingRuleUtils.calendarWeekDayToOwnWeekDay(day.getDay().getDayIndex()));
            //Invert time range for Dialing rule
            if (day.getType() == CallsAllowedHoursAndDays.TimeRangeType.NEVER) {
                // A NEVER day becomes an all-day restriction, with its hour and minute fields
                // zeroed.
                this.setTimeRestriction(DialingRule.TimeRestriction.ALL_DAY);
                this.setStartHour((byte) 0);
                this.setStartMinute((byte) 0);
                this.setEndHour((byte) 0);
                this.setEndMinute((byte) 0);
            } else {
                // Start and end are seconds since midnight and are swapped so the rule covers the
                // blocked span. Allowed 9:00 to 17:30 means start 32400 and end 63000. That gives
                // a rule from 17:30 (63000/3600=17, 63000%3600/60=30) to 9:00.
                this.setTimeRestriction(DialingRule.TimeRestriction.TIME_RANGE);
                this.setStartHour((byte) (day.getEnd() / 3600));
                this.setStartMinute((byte) (day.getEnd() % 3600 / 60));
                this.setEndHour((byte) (day.getStart() / 3600));
                this.setEndMinute((byte) (day.getStart() % 3600 / 60));
            }
        }
    }
}
