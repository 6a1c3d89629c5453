/*
 * Serializable snapshot of a domain host's identity, name, hold music, backup message, JMS host
 * and flag bits, where each field has a companion boolean recording whether it was ever assigned.
 * Both filling constructors and every setter raise that field's flag, while the no-argument
 * constructor leaves all flags false. The primary key is kept equal to the id: the filling
 * constructors, setId and setPrimaryKey each write both. equals requires both sides to have an
 * assigned id, then compares the id and delegates the remaining fields to isIdentical.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

public class DomainHostValue implements Serializable, IdObject<Long>
{

    /**
     * Identity field
     */

    private Long id;
    /**
     * Each *HasBeenSet flag starts false and no code in this class ever clears it, so once a field
     * has been assigned it stays reported as set.
     */
    private boolean idHasBeenSet = false;




    private String name;
    private boolean nameHasBeenSet = false;




    private String holdMusic;
    private boolean holdMusicHasBeenSet = false;




    private String backupMsg;
    private boolean backupMsgHasBeenSet = false;




    private String jmsHost;
    private boolean jmsHostHasBeenSet = false;




    private long flags;
    private boolean flagsHasBeenSet = false;


    /**
     * Leaves every field at its default and every flag false. Such an instance is not equal to any
     * other object except itself until setId or setPrimaryKey is called.
     */
    public DomainHostValue()
    {
    }


    public DomainHostValue(
        Long id,
        String name,
        String holdMusic,
        String backupMsg,
        String jmsHost,
        long flags
    )
    {
        this.id = id;
        this.idHasBeenSet = true;

        this.name = name;
        this.nameHasBeenSet = true;

        this.holdMusic = holdMusic;
        this.holdMusicHasBeenSet = true;

        this.backupMsg = backupMsg;
        this.backupMsgHasBeenSet = true;

        this.jmsHost = jmsHost;
        this.jmsHostHasBeenSet = true;

        this.flags = flags;
        this.flagsHasBeenSet = true;

        // The id was assigned just above, so the key mirrors it. Reading pk before this line would
        // return null.
        this.pk = getId();
    }


    /**
     * Marks every field as set even if the source never assigned it, so the copy reports all flags
     * true. A null source throws NullPointerException on the first field read.
     */
    public DomainHostValue(
        DomainHostValue otherValue
    )
    {
        this.id = otherValue.id;
        this.idHasBeenSet = true;

        this.name = otherValue.name;
        this.nameHasBeenSet = true;

        this.holdMusic = otherValue.holdMusic;
        this.holdMusicHasBeenSet = true;

        this.backupMsg = otherValue.backupMsg;
        this.backupMsgHasBeenSet = true;

        this.jmsHost = otherValue.jmsHost;
        this.jmsHostHasBeenSet = true;

        this.flags = otherValue.flags;
        this.flagsHasBeenSet = true;

        this.pk = getId();
    }

    /**
     * Always holds the same value as id after any constructor or setter in this class.
     */
    private Long pk;
    
    
    public Long getPrimaryKey()
    {
        return this.pk;
    }

    
    /**
     * Delegates to setId, which assigns pk a second time and raises idHasBeenSet, so calling this
     * method alone gives the value an identity.
     */
    public void setPrimaryKey(Long pk)
    {
        this.pk = pk;
        setId(pk);
    }
    


    public Long getId()
    {
        return this.id;
    }

    public void setId(Long id)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.pk=id;
    }

    public boolean idHasBeenSet()
    {
        return this.idHasBeenSet;
    }


    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
        this.nameHasBeenSet = true;

    }

    public boolean nameHasBeenSet()
    {
        return this.nameHasBeenSet;
    }


    public String getHoldMusic()
    {
        return this.holdMusic;
    }

    public void setHoldMusic(String holdMusic)
    {
        this.holdMusic = holdMusic;
        this.holdMusicHasBeenSet = true;

    }

    public boolean holdMusicHasBeenSet()
    {
        return this.holdMusicHasBeenSet;
    }


    public String getBackupMsg()
    {
        return this.backupMsg;
    }

    public void setBackupMsg(String backupMsg)
    {
        this.backupMsg = backupMsg;
        this.backupMsgHasBeenSet = true;

    }

    public boolean backupMsgHasBeenSet()
    {
        return this.backupMsgHasBeenSet;
    }


    public String getJmsHost()
    {
        return this.jmsHost;
    }

    public void setJmsHost(String jmsHost)
    {
        this.jmsHost = jmsHost;
        this.jmsHostHasBeenSet = true;

    }

    public boolean jmsHostHasBeenSet()
    {
        return this.jmsHostHasBeenSet;
    }


    public long getFlags()
    {
        return this.flags;
    }

    public void setFlags(long flags)
    {
        this.flags = flags;
        this.flagsHasBeenSet = true;

    }

    public boolean flagsHasBeenSet()
    {
        return this.flagsHasBeenSet;
    }



    /**
     * Builds text such as {id=7 name=a holdMusic=null backupMsg=null jmsHost=null flags=0}, where
     * unset references print as null.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer("{");

        str.append( "id=" +  getId() + " name=" +  getName() + " holdMusic=" +  getHoldMusic() + " backupMsg=" +  getBackupMsg() + " jmsHost=" +  getJmsHost() + " flags=" +  getFlags() );
        str.append('}');

        return str.toString();
    }

    /**
     * The id flag is the sole basis for identity, and equals calls this method on both objects
     * being compared.
     */
    protected boolean hasIdentity()
    {
        return this.idHasBeenSet;
    }

    public boolean equals(Object other)
    {
        if ( this == other ) return true;
        // A value without an assigned id is unequal to everything except itself, even another copy
        // with identical field contents.
        if ( !hasIdentity() ) return false;

        if (other instanceof DomainHostValue)
        {
            DomainHostValue that = (DomainHostValue) other;
            if ( !that.hasIdentity()  ) return false;

           boolean lEquals = true;
           if(this.id == null)
           {
              lEquals = lEquals && (that.id == null);
           }
           else
           {
              lEquals = lEquals && this.id.equals( that.id );
           }

            lEquals = lEquals && isIdentical(that);

            return lEquals;
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares name, holdMusic, backupMsg, jmsHost and flags, skipping the id and every set flag.
     * Two nulls match, while a null compared with a non-null value does not.
     */
    public boolean isIdentical( Object other )
    {
        if ( other instanceof DomainHostValue )
        {
            DomainHostValue that = (DomainHostValue) other;
            boolean lEquals = true;
           if( this.name == null )
           {
              lEquals = lEquals && ( that.name == null );
            }
           else
           {
              lEquals = lEquals && this.name.equals( that.name );
            }
           if( this.holdMusic == null )
           {
              lEquals = lEquals && ( that.holdMusic == null );
            }
           else
           {
              lEquals = lEquals && this.holdMusic.equals( that.holdMusic );
            }
           if( this.backupMsg == null )
           {
              lEquals = lEquals && ( that.backupMsg == null );
            }
           else
           {
              lEquals = lEquals && this.backupMsg.equals( that.backupMsg );
            }
           if( this.jmsHost == null )
           {
              lEquals = lEquals && ( that.jmsHost == null );
            }
           else
           {
              lEquals = lEquals && this.jmsHost.equals( that.jmsHost );
            }
            lEquals = lEquals && ( this.flags == that.flags );
            return lEquals;
        }
        else
        {
            return false;
        }
    }

    /**
     * Mixes id, name, holdMusic, backupMsg, jmsHost and flags with the 17/37 scheme. The set flags
     * are not part of the hash, which agrees with equals because equal values must match on all of
     * these fields.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37*result+((this.id != null) ? this.id.hashCode() : 0 );
        result = 37*result+((this.name != null) ? this.name.hashCode() : 0 );
        result = 37*result+((this.holdMusic != null) ? this.holdMusic.hashCode() : 0 );
        result = 37*result+((this.backupMsg != null) ? this.backupMsg.hashCode() : 0 );
        result = 37*result+((this.jmsHost != null) ? this.jmsHost.hashCode() : 0 );
        // Folds the long into an int by XOR-ing its high and low halves. For example, flags =
        // 1L<<32 gives (int)(0x100000001) = 1.
        result = 37*result+((int) (this.flags ^ (this.flags >>> 32)) );
        return result;
    }

}
