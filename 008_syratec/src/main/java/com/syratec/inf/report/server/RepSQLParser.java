/*
 * Parses a restricted SELECT statement for reports with a table-driven state machine. Each token
 * from RepSQLTokenizer is tried against the stateTable entries, and the first entry matching the
 * current state runs its action and moves the parser to its target state. The actions fill the
 * shared parser state: selected fields, WHERE conditions, GROUP BY and ORDER BY lists, and the
 * data source name and alias. Callers read these through the getters after parse returns. Only one
 * FROM source is read, table qualifiers must match its alias, and conditions are joined only with
 * AND.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;

import java.sql.SQLException;
import java.util.ArrayList;

public class RepSQLParser
{
    /**
     * One transition of the state machine. It is an inner class, so checkMatch and the actions
     * read and update the parser's state, tokenizer and result lists directly. Entries that
     * collect data subclass it anonymously and override action.
     */
    private class StateTableEntry
    {
        public StateTableEntry(int stateFrom, int stateTo, TokenType tokenType, String tokenValue)
        {
            this.stateFrom = stateFrom;
            this.tokenType = tokenType;
            this.tokenValue = tokenValue;
            this.stateTo = stateTo;
        }
        
        public StateTableEntry(int stateFrom, int stateTo, TokenType tokenType)
        {
            this.stateFrom = stateFrom;
            this.tokenType = tokenType;
            this.tokenValue = null;
            this.stateTo = stateTo;
        }
        
        /**
         * Accepting entry: a token of type EOF in stateFrom is allowed and moves the parser to
         * state -1. No entry leaves that state, so any token after it is unexpected.
         */
        public StateTableEntry(int stateFrom)
        {
            this.stateFrom = stateFrom;
            this.tokenType = TokenType.EOF;
            this.tokenValue = null;
            this.stateTo = -1;
        }
        /**
         * Default action for plain transitions: it does nothing unless errorMessage is set, in
         * which case the token is reported as a syntax error. Overrides replace this check
         * entirely.
         */
        void action(RepSQLToken token) throws SQLException
        {
            if (errorMessage != null)
                tokenizer.syntaxError(errorMessage);
        }
        
        /**
         * Succeeds only when the parser is in stateFrom, the token type matches and, if tokenValue
         * is set, the token text matches as well.
         */
        public boolean checkMatch(RepSQLToken token) throws SQLException   
        {
            if (stateFrom != state)
                return false;

            if (!token.is(tokenType))
                return false;

            if (tokenValue != null)
            {
                // Keywords and function names compare without case, so SELECT and select both
                // match "select"; terms such as operators must match exactly.
                if (tokenType == TokenType.KEYWORD || tokenType == TokenType.FUNCTION)
                {
                    if(!token.equalsIgnoreCase(tokenValue))
                        return false;
                }
                else if (!token.equals(tokenValue))
                    return false;
            }
            
            // The action runs before the state changes, so if it throws a syntax error the parser
            // is left in stateFrom.
            this.action(token);
            state = stateTo;
            return true;
        }

        /**
         * Error entry: it loops back to stateFrom, and when a token matches, its default action
         * raises errorMessage as a syntax error.
         */
        public StateTableEntry(int stateFrom, TokenType tokenType, String tokenValue, String errorMessage)   
        {
            this.stateFrom = stateFrom;
            this.tokenType = tokenType;
            this.tokenValue = tokenValue;
            this.stateTo = stateFrom;
            this.errorMessage = errorMessage;
        }

        public int stateFrom;
        public TokenType tokenType;
        public String tokenValue;
        public int stateTo;
        public String errorMessage;
    }

    /**
     * Current state number. State 0 is the start, where only the SELECT keyword is accepted.
     */
    private int state = 0;
    private RepSQLTokenizer tokenizer = null;
    private ArrayList<SQLSelFieldInfo> fieldList = new ArrayList<SQLSelFieldInfo>();
    public ArrayList<WhereCondition> whereConditions = new ArrayList<WhereCondition>();
    private ArrayList<String> groupByFields = new ArrayList<String>();
    private ArrayList<String> orderByFields = new ArrayList<String>();
    /**
     * Set from the FROM clause. The alias stays null during parsing when no alias follows the
     * name, and is defaulted to the name only after the token loop.
     */
    private String dataSourceName;
    private String dataSourceAlias;
    
    public ArrayList<SQLSelFieldInfo> getFieldList()
    {
        return fieldList;
    }
    
    public ArrayList<String> getGroupByFields()
    {
        return groupByFields;
    }

    public ArrayList<String> getOrderByFields()
    {
        return orderByFields;
    }

    public ArrayList<WhereCondition> getWhereConditions()
    {
        return whereConditions;
    }
    
    public String getDataSourceName()
    {
        return dataSourceName;
    }
    
    public String getDataSourceAlias()
    {
        return dataSourceAlias;
    }
    
    /**
     * Runs the whole query through the state table, then checks the results. Throws SQLException
     * when no FROM name was read, or when a select field's table qualifier differs from the
     * effective alias; token-level errors are raised through the tokenizer.
     */
    public void parse(String query) throws SQLException
    {
        tokenizer = new RepSQLTokenizer(query);
        
        state = 0;
        int cnt = 0;
        while (tokenizer.hasMoreTokens())
        {
            RepSQLToken token = tokenizer.nextToken();
            
            boolean ok = false;
            // Entries are scanned in array order and the first match wins. Each entry also checks
            // the current state, so the order matters only among entries that share a stateFrom.
            for(int i=0;i<stateTable.length;i++)
            {
                if (stateTable[i].checkMatch(token))
                {
                    ok = true;
                    break;
                }
            }
            // No entry accepts this token in the current state, so it is reported through the
            // tokenizer's unexpectedToken.
            if(!ok)
                tokenizer.unexpectedToken("");
            cnt++;
        }
        if(dataSourceName == null)
            throw new SQLException("No datasource name");
        // Without an alias, qualifiers must use the data source name itself. For SELECT acc.a FROM
        // acc the alias becomes acc and the field check below passes, while SELECT t.a FROM acc
        // fails on t.
        if(dataSourceAlias == null)
            dataSourceAlias = dataSourceName;
        
        for(SQLSelFieldInfo field : fieldList)
        {
            if (!isValidTable(field.table))
                throw new SQLException("Unknown table alias in field list: " + field.table);            
        }

    }
        
    /**
     * The last and replaceLast helpers assume the list is not empty. The state table reaches their
     * callers only after an entry that appended an item; state 3, for example, is entered only
     * from state 2, which follows an identifier added as a field.
     */
    private SQLSelFieldInfo lastField()
    {
        return fieldList.get(fieldList.size()-1);
    }

    private WhereCondition lastCondition()
    {
        return whereConditions.get(whereConditions.size()-1);
    }

    private String lastGroupBy()
    {
        return groupByFields.get(groupByFields.size()-1);
    }
    private String lastOrderBy()
    {
        return orderByFields.get(orderByFields.size()-1);
    }

    /**
     * Replaces the qualifier stored for a qualified GROUP BY item with the column name after the
     * dot, so t.region leaves region in the list.
     */
    private void replaceLastGroupBy(String name)
    {
        groupByFields.set(groupByFields.size()-1, name);
    }

    private void replaceLastOrderBy(String name)
    {
        orderByFields.set(orderByFields.size()-1, name);
    }

    
    /**
     * A null table means an unqualified name and is accepted. Otherwise the name must be non-empty
     * and equal dataSourceAlias exactly, case included.
     */
    private boolean isValidTable(String table)
    {
        if (table == null)
            return true;
        return table != null && table.length() > 0 && table.equals(dataSourceAlias); 
    }
    
    private String aggregateFunctions[] = {"avg", "min", "max", "sum", "count"};
    
    /**
     * Transitions keyed by state number; sub-states within a clause use numbers above 100, such as
     * 112 or 215. A trace for SELECT a, t.b AS bb FROM acc t WHERE a BETWEEN 1 AND 5 ORDER BY t.b
     * goes 0, 1, 2 (field a), 1, 2, 3, 4 (field t.b), 5, 6 (alias bb), 7, 8, 9 (acc aliased t),
     * then 20, 21, 27, 28, 29, 30, and finally 13, 14, 15, 115, 215.
     */
    private StateTableEntry[] stateTable = 
    new StateTableEntry[] { 
        
        // SELECT
        //      name
        //      table.name
        //      name_function(table.name)
        //      name AS name2
        //      table.name AS name
        new StateTableEntry(0, 1, TokenType.KEYWORD, "select"),
        
        new StateTableEntry(1, 2, TokenType.IDENTIFIER)
        {
            // A plain identifier starts a new field. If a dot follows, state 3 treats this
            // identifier as a table qualifier.
            @Override
            void action(RepSQLToken token)
            {
                fieldList.add(new SQLSelFieldInfo(token.getText()));
            }
        },
        new StateTableEntry(1, 16, TokenType.FUNCTION)
        {
            // For an aggregate call such as sum(...), the function text is first stored as the
            // field name so that fromSQL can resolve it; state 116 later overwrites the name with
            // the column.
            @Override
            void action(RepSQLToken token) throws SQLException
            {
                fieldList.add(new SQLSelFieldInfo(token.getText()));
                lastField().aggregate = TotalRowFunction.fromSQL(lastField().name);
                // Function tokens that TotalRowFunction.fromSQL does not recognise are rejected
                // here, before the opening parenthesis is read.
                if (lastField().aggregate  == null)
                    tokenizer.syntaxError("unknown aggregate function " + lastField().name);
            }
        },
        
        new StateTableEntry(2, 3, TokenType.TERM, "."),
        new StateTableEntry(2, 1, TokenType.TERM, ","),
        new StateTableEntry(2, 5, TokenType.KEYWORD, "as"),
        new StateTableEntry(2, 7, TokenType.KEYWORD, "from"),

        new StateTableEntry(3, 4, TokenType.IDENTIFIER)
        {
            // After name followed by a dot, the identifier read in state 2 acts as the qualifier,
            // and this one is passed to swapTableAndField on that same field.
            @Override
            void action(RepSQLToken token)
            {
                lastField().swapTableAndField(token.getText());
            }
        },
        
        new StateTableEntry(4, 1, TokenType.TERM, ","),
        new StateTableEntry(4, 5, TokenType.KEYWORD, "as"),
        new StateTableEntry(4, 7, TokenType.KEYWORD, "from"),

        new StateTableEntry(5, 6, TokenType.IDENTIFIER)
        {
            // Alias after AS, used alike for plain, qualified and aggregate fields, since states
            // 2, 4 and 19 all lead here.
            @Override
            void action(RepSQLToken token)
            {
                lastField().alias = token.getText();
            }
        },
        
        new StateTableEntry(6, 1, TokenType.TERM, ","),
        new StateTableEntry(6, 7, TokenType.KEYWORD, "from"),
        
        /// Datasource name, i.e FROM name
        new StateTableEntry(7, 8, TokenType.IDENTIFIER)
        {
            // Only a single FROM source is read; state 8 has no entry for a comma, so one is
            // reported as unexpected.
            @Override
            void action(RepSQLToken token)
            {
                dataSourceName = token.getText();
            }
        },
        new StateTableEntry(8, 9, TokenType.IDENTIFIER)
        {
            // A second identifier directly after the name, without AS, is the alias, as in FROM
            // accounts a.
            @Override
            void action(RepSQLToken token)
            {
                dataSourceAlias = token.getText();
            }
        },
        new StateTableEntry(8, 20, TokenType.KEYWORD, "where"),
        new StateTableEntry(8, 10, TokenType.KEYWORD, "group"),
        new StateTableEntry(8, 13, TokenType.KEYWORD, "order"),
        new StateTableEntry(8),

        // SELECT field2, field2 FROM table1 
        new StateTableEntry(9, 20, TokenType.KEYWORD, "where"),
        new StateTableEntry(9, 10, TokenType.KEYWORD, "group"),
        new StateTableEntry(9, 13, TokenType.KEYWORD, "order"),
        new StateTableEntry(9),
        
        // SELECT field2, field2 FROM table1 GROUP BY ...
        new StateTableEntry(10, 11, TokenType.KEYWORD, "by"),
        new StateTableEntry(11, 12, TokenType.IDENTIFIER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // The identifier is stored as read. If a dot follows, it was the table qualifier
                // and is replaced in state 112.
                groupByFields.add(token.getText());
            }
        },
        
        new StateTableEntry(12, 112, TokenType.TERM, "."),
        
        new StateTableEntry(112, 113, TokenType.IDENTIFIER)
        {
            @Override
            void action(RepSQLToken token) throws SQLException
            {
                // The qualifier is checked against dataSourceAlias as it stands at this point,
                // then swapped for the column name.
                if (!isValidTable(lastGroupBy()))
                    tokenizer.syntaxError("unknown table name in group by " + lastGroupBy() );
                replaceLastGroupBy(token.getText());
            }
        },
        new StateTableEntry(113, 11, TokenType.TERM, ","),
        new StateTableEntry(113, 13, TokenType.KEYWORD, "order"),
        new StateTableEntry(113),
        
        new StateTableEntry(12, 11, TokenType.TERM, ","),
        new StateTableEntry(12, 13, TokenType.KEYWORD, "order"),
        new StateTableEntry(12),
        
        // SELECT field2, field2 FROM table1 GROUP BY .. ORDER BY ...
        new StateTableEntry(13, 14, TokenType.KEYWORD, "by"),
        new StateTableEntry(14, 15, TokenType.IDENTIFIER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // Same pattern as GROUP BY: the identifier is stored and replaced by the column if
                // a dot follows. ORDER BY accepts only plain or dot-qualified names separated by
                // commas.
                orderByFields.add(token.getText());
            }
        },
        
        new StateTableEntry(15, 115, TokenType.TERM, "."),
        new StateTableEntry(115, 215, TokenType.IDENTIFIER)
        {
            @Override
            void action(RepSQLToken token) throws SQLException
            {
                if (!isValidTable(lastOrderBy()))
                    tokenizer.syntaxError("unknown table name in order by " + lastOrderBy() );
                replaceLastOrderBy(token.getText());
            }
        },
        new StateTableEntry(215, 14, TokenType.TERM, ","),
        new StateTableEntry(215),
        
        new StateTableEntry(15, 14, TokenType.TERM, ","),
        new StateTableEntry(15),
        
        //SELECT count(field) as name
        new StateTableEntry(16, 116, TokenType.TERM, "("),
        
        new StateTableEntry(116, 17, TokenType.IDENTIFIER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // Replaces the function name with the column inside the parentheses, while the
                // aggregate kind stays in aggregate; sum(amount) ends with the name amount.
                lastField().name = token.getText();
            }
        },
        
        new StateTableEntry(17, 117, TokenType.TERM, "."),
        new StateTableEntry(17, 19, TokenType.TERM, ")"),
        new StateTableEntry(117, 18, TokenType.IDENTIFIER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // For sum(t.amount), t was stored as the name in state 116, and this identifier is
                // passed to swapTableAndField.
                lastField().swapTableAndField(token.getText());
            }
        },
        
        new StateTableEntry(18, 19, TokenType.TERM, ")"),
        new StateTableEntry(19, 5, TokenType.KEYWORD, "as"),
        //SELECT count(name)
        new StateTableEntry(19, 1, TokenType.TERM, ",")
        {
            @Override
            void action(RepSQLToken token)
            {
                // Without AS, an aggregate gets a generated alias made of the aggregate's string
                // form, an underscore and the field name, so sum(amount) gets the aggregate text
                // followed by _amount.
                lastField().alias = lastField().aggregate + "_" + lastField().name;
            }
        },
        new StateTableEntry(19, 7, TokenType.KEYWORD, "from")
        {
            @Override
            void action(RepSQLToken token)
            {
                // Same generated alias when the aggregate is the last field before FROM; the AS
                // path through state 5 sets the alias instead.
                lastField().alias = lastField().aggregate + "_" + lastField().name;
            }
        },

        // WHERE field = 123 AND field BETWEEN 456 AND 789 ...
        new StateTableEntry(20, 21, TokenType.IDENTIFIER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // The WHERE keyword and each later AND start a new condition on this field.
                whereConditions.add(new WhereCondition(token.getText()));
            }
        },
        
        // WHERE name ...
        new StateTableEntry(21, 22, TokenType.TERM, "=")
        {
            @Override
            void action(RepSQLToken token)
            {
                // = and == both give EQ, and != and <> both give NE. Every comparison operator
                // moves to state 22, which expects exactly one constant.
                lastCondition().type = WhereConditionType.EQ;
            }
        },
        new StateTableEntry(21, 22, TokenType.TERM, "==")
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().type = WhereConditionType.EQ;
            }
        },
        new StateTableEntry(21, 22, TokenType.TERM, "!=")
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().type = WhereConditionType.NE;
            }
        },
        new StateTableEntry(21, 22, TokenType.TERM, "<>")
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().type = WhereConditionType.NE;
            }
        },
        new StateTableEntry(21, 22, TokenType.TERM, ">=")
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().type = WhereConditionType.GE;
            }
        },
        new StateTableEntry(21, 22, TokenType.TERM, "<=")
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().type = WhereConditionType.LE;
            }
        },
        new StateTableEntry(21, 22, TokenType.TERM, "<")
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().type = WhereConditionType.LT;
            }
        },
        new StateTableEntry(21, 22, TokenType.TERM, ">")
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().type = WhereConditionType.GT;
            }
        },
        // WHERE name IN (...)
        new StateTableEntry(21, 24, TokenType.KEYWORD, "in")
        {
            @Override
            void action(RepSQLToken token)
            {
                // IN must be followed by a parenthesised list, read in states 24 to 26.
                lastCondition().type = WhereConditionType.IN;
            }
        },
        // WHERE name BETWEEN value1 AND value2
        new StateTableEntry(21, 27, TokenType.KEYWORD, "between")
        {
            @Override
            void action(RepSQLToken token)
            {
                // BETWEEN reads two constants separated by AND, in states 27 to 30.
                lastCondition().type = WhereConditionType.BETWEEN;
            }
        },
        
        // WHERE name = 
        new StateTableEntry(22, 23, TokenType.NUMBER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // Number tokens become Long or Double through constantAsObject, while string
                // tokens keep their text.
                lastCondition().value1 = token.constantAsObject();
            }
        },
        new StateTableEntry(22, 23, TokenType.STRING)
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().value1 = token.getText();
            }
        },
        new StateTableEntry(23, 20, TokenType.KEYWORD, "and"),
        new StateTableEntry(23, 10, TokenType.KEYWORD, "group"),
        new StateTableEntry(23, 13, TokenType.KEYWORD, "order"),
        new StateTableEntry(23),
        
        // WHERE field IN (...)
        new StateTableEntry(24, 25, TokenType.TERM, "(")
        {
            @Override
            void action(RepSQLToken token)
            {
                // value1 becomes the list that addInOption appends to, so it has to be set before
                // any option is read. An empty IN () has no entry for ")" in state 25 and is
                // reported as unexpected.
                lastCondition().value1 = new ArrayList<Object>();
            }
        },
        
        new StateTableEntry(25, 26, TokenType.NUMBER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // Options keep their order, and one list may mix Long, Double and string values.
                lastCondition().addInOption(token.constantAsObject());
            }
        },
        new StateTableEntry(25, 26, TokenType.STRING)
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().addInOption(token.getText());
            }
        },
        
        new StateTableEntry(26, 25, TokenType.TERM, ","),
        new StateTableEntry(26, 23, TokenType.TERM, ")"),
        
        // WHERE field BETWEEN 
        new StateTableEntry(27, 28, TokenType.NUMBER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // The lower bound of BETWEEN goes to value1.
                lastCondition().value1 = token.constantAsObject();
            }
        },
        new StateTableEntry(27, 28, TokenType.STRING)
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().value1 = token.getText();
            }
        },
        new StateTableEntry(28, 29, TokenType.KEYWORD, "and"),
        
        new StateTableEntry(29, 30, TokenType.NUMBER)
        {
            @Override
            void action(RepSQLToken token)
            {
                // The upper bound goes to value2. The AND in state 28 is the BETWEEN separator,
                // while the AND in state 30 starts the next condition, so the state keeps the two
                // apart.
                lastCondition().value2 = token.constantAsObject();
            }
        },
        new StateTableEntry(29, 30, TokenType.STRING)
        {
            @Override
            void action(RepSQLToken token)
            {
                lastCondition().value2 = token.getText();
            }
        },
        new StateTableEntry(30, 20, TokenType.KEYWORD, "and"),
        new StateTableEntry(30, 10, TokenType.KEYWORD, "group"),
        new StateTableEntry(30, 13, TokenType.KEYWORD, "order"),
        new StateTableEntry(30),
        };
}
