/*
 * Quotes CSV values only when needed: always when forced, otherwise when a value holds the
 * separator, a line feed, a double quote, or parses completely as a number of at least 10^15.
 * Quoting wraps the value in double quotes and doubles any quote inside it.
 */
package com.syratec.inf.report.server;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.pentaho.reporting.engine.classic.core.modules.output.csv.CSVQuoter;

/**
 * Quoter adds quotes to values that contain separator, new line or quote symbols,
 * and to numbers that are too long for MS Excel
 */
class F9CSVQuoter extends CSVQuoter {
        /**
         * Ten to the fifteenth; numbers at or above it are written quoted, so they stay text and
         * keep every digit.
         */
        private static final long MS_EXCEL_LIMITATION = 1000000000000000L; 

        final String newLine;
        /**
         * Uses the default locale format, so grouping and decimal symbols follow that locale when
         * a value is tested as a number.
         */
        final NumberFormat numberFormat = NumberFormat.getInstance();
        final boolean forcedQuotes;
        
        public F9CSVQuoter(String separator, String newLine, boolean forcedQuotes)
        {
            super();

            setSeparator (separator);
            this.newLine = newLine;
            this.forcedQuotes = forcedQuotes;
        }

        private boolean isQuotingNeeded (String strValue)
        {
            if (forcedQuotes)
                return true;

            // Check for existence of separator symbol 
            final int indexOfSeparator = strValue.indexOf (getSeparator());
            if (indexOfSeparator != -1)
                return true;

            final int newLineIndex = strValue.indexOf ("\n");
            if (newLineIndex != -1)
                return true;

            final int quoteIndex = strValue.indexOf ('"');
            if (quoteIndex != -1)
                return true;

            final ParsePosition pos = new ParsePosition(0);
            final Number number = numberFormat.parse(strValue, pos);

            // MS Excel loses precision on long numbers, so quote any number over the limit
            if ((pos.getIndex() == strValue.length()) && (number != null) && (number.longValue() >= MS_EXCEL_LIMITATION))
                return true;

            return false;
        }

        /**
         * An unquoted value is returned as the same string; a quoted one is built fresh.
         */
        public String doQuoting(final String value) {
            if (isQuotingNeeded(value) == false) {
                return value;
            }

            final StringBuffer result = new StringBuffer();
            // the enclosing quote
            result.append('"');
            applyQuote (result, value);
            result.append('"');
            return result.toString();
        }
        
        /**
         * Doubles embedded quotes, so the value a"b is written as "a""b" once enclosed.
         */
        private static void applyQuote (StringBuffer b, String value)
        {
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c == '"') {
                    b.append ("\"\"");
                } else {
                    b.append(c);
                }
            }
        }
    }
