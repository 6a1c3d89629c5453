package com.syratec.cc.geo.validation;

import com.syratec.cc.geo.common.MessageConstants;

/**
 * Generated when cause does not fit into destination column. Examples
 * <li>description text is too long.</li>
 */
public class DataCompressionErrorCause extends Cause {

    private DataCompressionErrorCause(Category category, String description) {
        super(category, description);
    }
    
    /**
     * Creates an instance of this class.
     *
     * @param category    a category of the cause.
     * @param description a detailed description of the problem.
     * @param columnName a name of column where such error happened.
     * @return an instance of newly created cause.
     */
    public static DataCompressionErrorCause create(Category category, String description, String columnName) {
        // The stored description is the formatted message built from the column name and given
        // text, not the raw description.
        return new DataCompressionErrorCause(category, MessageConstants.dataCompressionError(columnName, description));
    }

    @Override
    public void accept(CauseVisitor visitor) {
        visitor.visit(this);
    }
}
