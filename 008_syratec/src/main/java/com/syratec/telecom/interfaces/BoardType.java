/*
 * Registers four board-type constants, each with a numeric id and a caption, in a static list. It
 * looks them up by id through the shared lookup inherited from BoardConstant.
 */
package com.syratec.telecom.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class BoardType extends BoardConstant
{
    /**
     * Must precede the constant fields, since each constructor adds to this list during static
     * initialization.
     */
    private static Collection<BoardType> allConstants = new ArrayList<BoardType>();

    public static final BoardType BOARD_TYPE_1  = new BoardType(1, "DMV2400A");
    public static final BoardType BOARD_TYPE_14 = new BoardType(14, "1610");
    public static final BoardType BOARD_TYPE_20 = new BoardType(20, "2810");
    public static final BoardType BOARD_TYPE_24 = new BoardType(24,
        "6310");

    /**
     * Type safe enum constructor.
     */
    private BoardType(int id, String caption)
    {
        super(id, caption);

        allConstants.add(this);
    }

    public static Collection<BoardType> getAllConstants()
    {
        return Collections.unmodifiableCollection(allConstants);
    }

    public static BoardType getBoardTypeById(long id)
        throws InvalidIdException
    {
        return (BoardType) getBoardConstantById(allConstants, id);
    }
}
