/*
 * Defines a closed set of board-manufacturer constants and dispatches work to a per-manufacturer
 * visitor method by numeric id. Each constant adds itself to a shared static list when it is
 * built. Lookups by id scan that list.
 */
package com.syratec.telecom.interfaces;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jboss.logging.Logger;

public abstract class BoardManufacture extends BoardConstant
{
  protected abstract <TArg> void visit(Visitor<TArg> visitor, TArg arg);

  /**
   * Visitor interface for clients to call methods for each BoardManufacture
   */
  public interface Visitor<TArg>
  {
    void audiocode(TArg arg);
  }

  private static final Logger LOG = Logger.getLogger(BoardManufacture.class);

  /**
   * Must stay declared above the constants, because static initializers run in text order. A
   * constant created first would call add on a still-null list.
   */
  private static Collection<BoardManufacture> allConstants = new ArrayList<BoardManufacture>();

  public static final BoardManufacture AUDIOCODE = new BoardManufacture(2, "AudioCode")
  {
    @Override
    public <TArg> void visit(Visitor<TArg> visitor, TArg arg)
    {
      visitor.audiocode(arg);
    }
  };

  /**
   * Type safe enum constructor.
   */
  private BoardManufacture(int id, String caption)
  {
    super(id, caption);

    allConstants.add(this);
  }


  public static Collection<BoardManufacture> getAllConstants()
  {
    return Collections.unmodifiableCollection(allConstants);
  }

  public static BoardManufacture getBoardManufactureById(long id)
      throws InvalidIdException
  {
    return (BoardManufacture) getBoardConstantById(allConstants, id);
  }


  /**
   * Scans the list for the first constant whose id equals manuf. An unknown id calls no visitor
   * method and only logs an error.
   */
  public static <TArg> void visit(int manuf, Visitor<TArg> visitor, TArg arg)
  {
    for (BoardManufacture boardManufacture : allConstants)
    {
      if (boardManufacture.getId() == manuf)
      {
        boardManufacture.visit(visitor, arg);

        return;
      }
    }

    LOG.error("unexpected BoardManufacture: " + manuf);
  }
}
