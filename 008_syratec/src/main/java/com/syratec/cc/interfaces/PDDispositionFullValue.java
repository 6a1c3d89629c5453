/*
 * Carries one disposition with full detail: it extends PDDispositionValue with reply-to, attempts,
 * transfer credentials, voice-message settings and three child collections. User keys and emails
 * each keep a live list plus four change lists (added, once-added, removed, updated). The add,
 * remove and update methods keep those change lists current, so a caller can read the net changes
 * since the last clean call. CCF fulls hand the same job to a DiffCollection. The copy constructor
 * and createCopy build clones. equals, isIdentical and hashCode compare the scalar fields and the
 * contents of the live collections, never the change lists.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.util.DiffCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class PDDispositionFullValue
    extends PDDispositionValue
{
    private static final long serialVersionUID = 3760754859898751168L;

    private String replyTo;
    /**
     * Held as a byte, so values range from -128 to 127.
     */
    private byte attempts;
    /**
     * May be null. Only the deprecated FTP setters create it on demand, through
     * getNotNullFtCredentials.
     */
    private FTCredentials ftCredentials;

    // Constructors

    public PDDispositionFullValue( )
    {
    }

    /**
     * Fields shared with the parent go to its constructor. The child collections start empty and
     * the prompt and IVR references stay null.
     */
    public PDDispositionFullValue( Long id,
                                   long flags,
                                   String name,
                                   String description,
                                   String replyTo,
                                   long timeout,
                                   byte attempts,
                                   long systemResult,
                                   FTCredentials ftCredentials,
                                   String numberForTransfersAndConferences,
                                   int maxTimeForLeaveVoiceMessage )
    {
        super( id,
               flags,
               name,
               description,
               timeout,
               systemResult,
               numberForTransfersAndConferences );

        this.replyTo = replyTo;
        this.attempts = attempts;
        this.ftCredentials = ftCredentials;
        this.maxTimeForLeaveVoiceMessage = maxTimeForLeaveVoiceMessage;
    }

    /**
     * Shallow in parts: credentials are shared with the source, while the user key list is copied,
     * emails are copied one by one and CCF fulls get a new DiffCollection.
     */
    public PDDispositionFullValue( PDDispositionFullValue otherValue )
    {
        super( otherValue.getId( ),
               otherValue.getFlags( ),
               otherValue.getName( ),
               otherValue.getDescription( ),
               otherValue.getTimeout( ),
               otherValue.getSystemResult( ),
               otherValue.getNumberForTransfersAndConferences( ) );

        this.replyTo = otherValue.replyTo;
        this.attempts = otherValue.attempts;
        this.ftCredentials = otherValue.ftCredentials;
        // Field initializers have already run by this point, so this replaces the empty list with
        // a copy. None of the change lists are copied; they all start empty in the clone.
        this.UserKeys = new ArrayList<UserKeyValue>( otherValue.UserKeys );
        this.CCFFulls = new DiffCollection<DispositionCCFFullValue>( otherValue.CCFFulls );

        for( PDEmailValue email : otherValue.PDEmails )
        {
            this.PDEmails.add( new PDEmailValue( email ) );
        }

        this.promptForLeaveVoiceMessage = otherValue.promptForLeaveVoiceMessage;
        this.ivrForLeaveVoiceMessage = otherValue.ivrForLeaveVoiceMessage;
        this.maxTimeForLeaveVoiceMessage = otherValue.maxTimeForLeaveVoiceMessage;
    }

    /**
     * createCopy builds on the copy constructor, then drops the id and deep-copies the CCF fulls.
     * It also seeds addedPDEmails and addedUserKeys with every current child, so the copy reports
     * all of them as new. onceAdded is not seeded, so removing such a child later takes the "was
     * added" branch and only drops it from the added list.
     */
    public PDDispositionFullValue createCopy( )
    {
        PDDispositionFullValue v = new PDDispositionFullValue( this );

        v.setId( null );
        v.CCFFulls = v.CCFFulls.deepCopy( );
        v.addedPDEmails.addAll( v.PDEmails );
        v.addedUserKeys.addAll( v.UserKeys );

        return v;
    }

    public String getReplyTo( )
    {
        return replyTo;
    }

    public void setReplyTo( String replyTo )
    {
        this.replyTo = replyTo;
    }

    public byte getAttempts( )
    {
        return attempts;
    }

    public void setAttempts( byte attempts )
    {
        this.attempts = attempts;
    }

    public FTCredentials getFtCredentials( )
    {
        return ftCredentials;
    }

    public void setFtCredentials( FTCredentials ftCredentials )
    {
        this.ftCredentials = ftCredentials;
    }

    /**
     * On the first call it creates credentials with host, user and password all null. From then on
     * the field is non-null, even if only one part was ever set.
     */
    private FTCredentials getNotNullFtCredentials()
    {
        if( ftCredentials == null )
        {
            ftCredentials = new FTCredentials( null, null, null );
        }

        return ftCredentials;
    }

    @Deprecated
    public String getFtpHostname( )
    {
        // Returns null while no credentials exist. The parallel getters for user and password
        // behave the same way.
        return ftCredentials == null ? null : ftCredentials.getHost();
    }

    @Deprecated
    public void setFtpHostname( String ftpHostname )
    {
        getNotNullFtCredentials().setHost( ftpHostname );
    }

    @Deprecated
    public String getFtpUsername( )
    {
        return ftCredentials == null ? null : ftCredentials.getUser();
    }

    @Deprecated
    public void setFtpUsername( String ftpUsername )
    {
        getNotNullFtCredentials().setUser( ftpUsername );
    }

    @Deprecated
    public String getFtpPassword( )
    {
        return ftCredentials == null ? null : ftCredentials.getPassword();
    }

    @Deprecated
    public void setFtpPassword( String ftpPassword )
    {
        getNotNullFtCredentials().setPassword( ftpPassword );
    }

    //*******************************
    // User Key management
    //*******************************

    // User Keys collection management
    private Collection<UserKeyValue> UserKeys = new ArrayList<UserKeyValue>( );

    /**
     * The change lists follow these rules. added holds keys that are new since the last clean;
     * onceAdded holds every key passed to addUserKey since then; removed holds keys dropped that
     * were not new; updated holds keys that were neither new nor removed but changed. Every lookup
     * uses contains and remove, so all of it depends on UserKeyValue.equals.
     */
    protected Collection<UserKeyValue> addedUserKeys = new ArrayList<UserKeyValue>( );
    protected Collection<UserKeyValue> onceAddedUserKeys = new ArrayList<UserKeyValue>( );
    protected Collection<UserKeyValue> removedUserKeys = new ArrayList<UserKeyValue>( );
    protected Collection<UserKeyValue> updatedUserKeys = new ArrayList<UserKeyValue>( );
    
    public Collection<UserKeyValue> getAddedUserKeys( )
    {
        return addedUserKeys;
    } // getAddedUserKeys
    
    public Collection<UserKeyValue> getOnceAddedUserKeys( )
    {
        return onceAddedUserKeys;
    } // getOnceAddedUserKeys
    
    public Collection<UserKeyValue> getRemovedUserKeys( )
    {
        return removedUserKeys;
    } // getRemovedUserKeys
    
    public Collection<UserKeyValue> getUpdatedUserKeys( )
    {
        return updatedUserKeys;
    } // getUpdatedUserKeys

    /**
     * Copies the given contents into the existing list instead of keeping the caller's collection.
     * A null argument makes addAll throw.
     */
    public void setAddedUserKeys( Collection<UserKeyValue> addedUserKeys )
    {
        this.addedUserKeys.clear( ) ;
        this.addedUserKeys.addAll( addedUserKeys );
    } // setAddedUserKeys

    public void setOnceAddedUserKeys( Collection<UserKeyValue> onceAddedUserKeys )
    {
        this.onceAddedUserKeys.clear( ) ;
        this.onceAddedUserKeys.addAll( onceAddedUserKeys );
    } // setOnceAddedUserKeys
    
    public void setRemovedUserKeys( Collection<UserKeyValue> removedUserKeys )
    {
        this.removedUserKeys.clear( ) ;
        this.removedUserKeys.addAll( removedUserKeys );
    } // setRemovedUserKeys

    public void setUpdatedUserKeys( Collection<UserKeyValue> updatedUserKeys )
    {
        this.updatedUserKeys.clear( ) ;
        this.updatedUserKeys.addAll( updatedUserKeys );
    } // setUpdatedUserKeys

    /**
     * Returns a fresh array, so changing the array does not touch the list.
     */
    public UserKeyValue [ ] getUserKeys( )
    {
        return UserKeys.toArray( new UserKeyValue[ UserKeys.size( ) ] );
    } // getUserKeys

    /**
     * Replaces the live list without recording anything in the change lists. A null array throws
     * in the loop.
     */
    public void setUserKeys( UserKeyValue [ ] UserKeys )
    {
        this.UserKeys.clear( );
        for( UserKeyValue userKey : UserKeys )
        {
            this.UserKeys.add( userKey );
        }
    } // setUserKeys

    /**
     * Empties the live list without recording any removals.
     */
    public void clearUserKeys( )
    {
        UserKeys.clear( );
    } // clearUserKeys

    /**
     * A key listed as removed is being restored. If it is also in onceAdded, it goes back to
     * added; otherwise it becomes an update. For example, a stored key k removed gives
     * removed{k`}`, and adding k again gives removed{} and updated{k}. A key not listed as removed
     * goes into both onceAdded and added. Duplicates are never recorded twice.
     */
    public void addUserKey( UserKeyValue added )
    {
        UserKeys.add( added );

        if( removedUserKeys.contains( added ) )
        {
            // removed earlier, so effectively is update
            removedUserKeys.remove( added );
            if( onceAddedUserKeys.contains( added ) )
            {
                // add it to newly added set
                if( !addedUserKeys.contains( added ) )
                {
                    addedUserKeys.add( added );
                }
            }
            else
            {
                if( !updatedUserKeys.contains( added ) )
                {
                    updatedUserKeys.add( added );
                }
            }
        } // if removed
        else
        {
            if( !onceAddedUserKeys.contains( added ) )
            {
                onceAddedUserKeys.add( added );
            }

            if( !addedUserKeys.contains( added ) )
            {
                addedUserKeys.add( added );
            }
        } // if added
    } // addUserKey

    /**
     * For example, addUserKey(k) then removeUserKey(k) leaves added and removed both empty, since
     * the pair cancels out. Removing a key that was not new records it in removed. Either way, any
     * pending update for the key is dropped.
     */
    public void removeUserKey( UserKeyValue removed )
    {
        UserKeys.remove( removed );

        if( addedUserKeys.contains( removed ) )
        {
            addedUserKeys.remove( removed );
        }
        else
        {
            if( !removedUserKeys.contains( removed ) )
            {
                removedUserKeys.add( removed );
            }
        }

        if( updatedUserKeys.contains( removed ) )
        {
            updatedUserKeys.remove( removed );
        }
    } // removeUserKey

    /**
     * A key that is already new is not also marked as updated. Any removal of the key is
     * cancelled, but the live list is not changed here.
     */
    public void updateUserKey( UserKeyValue updated )
    {
        if( !updatedUserKeys.contains( updated ) && !addedUserKeys.contains( updated ) )
        {
            updatedUserKeys.add( updated );
        }

        if( removedUserKeys.contains( updated ) )
        {
            removedUserKeys.remove( updated );
        }
    } // updateUserKey

    /**
     * Replaces the lists with new ones rather than clearing them, so collections returned earlier
     * by the getters keep their contents. The live list is left as it is.
     */
    public void cleanUserKey( )
    {
        addedUserKeys = new ArrayList<UserKeyValue>( );
        onceAddedUserKeys = new ArrayList<UserKeyValue>( );
        removedUserKeys = new ArrayList<UserKeyValue>( );
        updatedUserKeys = new ArrayList<UserKeyValue>( );
    } // cleanUserKey

    /**
     * Shares the source's list instance. Later edits through either object show up in both.
     */
    public void copyUserKeysFrom( PDDispositionFullValue from )
    {
        this.UserKeys = from.UserKeys;
    } // copyUserKeysFrom

    //*******************************
    // CCFull management
    //*******************************

    // CCFulls collection management
    private DiffCollection<DispositionCCFFullValue> CCFFulls = new DiffCollection<DispositionCCFFullValue>( );

    /**
     * Returns the live DiffCollection itself, not a copy.
     */
    public DiffCollection<DispositionCCFFullValue> getCCFFulls( )
    {
        return CCFFulls;
    } // getCCFFulls

    public void setCCFFulls( Collection<DispositionCCFFullValue> CCFFulls )
    {
        this.CCFFulls.set( CCFFulls );
    } // setCCFFulls

    public void clearCCFFulls( )
    {
        CCFFulls.clear( );
    } // clearCCFFulls

    public void addCCFFull( DispositionCCFFullValue added )
    {
        CCFFulls.add( added );
    } // addCCFFull

    public void removeCCFFull( DispositionCCFFullValue removed )
    {
        CCFFulls.remove( removed );
    } // removeCCFFull

    public void updateCCFFull( DispositionCCFFullValue updated )
    {
        CCFFulls.update( updated );
    } // updateCCFFull

    /**
     * The CCF fulls counterpart of cleanUserKey and cleanPDEmail. It calls clearDiff on the
     * collection in place instead of swapping in new lists.
     */
    public void cleanCCFFull( )
    {
        CCFFulls.clearDiff( );
    } // cleanCCFFull

    public void copyCCFFullsFrom( PDDispositionFullValue from )
    {
        // Shares the source's DiffCollection instance, so both objects see the same changes
        // afterwards.
        this.CCFFulls = from.CCFFulls;
    } // copyCCFFullsFrom

    //*************************************
    // PDEmail management
    //*************************************

    // PDEmails collection management
    private Collection<PDEmailValue> PDEmails = new ArrayList<PDEmailValue>( );

    /**
     * Follows the same change-list rules as the user keys, here keyed on PDEmailValue.equals.
     */
    protected Collection<PDEmailValue> addedPDEmails = new ArrayList<PDEmailValue>( );
    protected Collection<PDEmailValue> onceAddedPDEmails = new ArrayList<PDEmailValue>( );
    protected Collection<PDEmailValue> removedPDEmails = new ArrayList<PDEmailValue>( );
    protected Collection<PDEmailValue> updatedPDEmails = new ArrayList<PDEmailValue>( );
    
    public Collection<PDEmailValue> getAddedPDEmails( )
    {
        return addedPDEmails;
    } // getAddedPDEmails
    
    public Collection<PDEmailValue> getOnceAddedPDEmails( )
    {
        return onceAddedPDEmails;
    } // getOnceAddedPDEmails
    
    public Collection<PDEmailValue> getRemovedPDEmails( )
    {
        return removedPDEmails;
    } // getRemovedPDEmails
    
    public Collection<PDEmailValue> getUpdatedPDEmails( )
    {
        return updatedPDEmails;
    } // getUpdatedPDEmails

    public void setAddedPDEmails( Collection<PDEmailValue> addedPDEmails )
    {
        this.addedPDEmails.clear( ) ;
        this.addedPDEmails.addAll( addedPDEmails );
    } // setAddedPDEmails

    public void setOnceAddedPDEmails( Collection<PDEmailValue> onceAddedPDEmails )
    {
        this.onceAddedPDEmails.clear( ) ;
        this.onceAddedPDEmails.addAll( onceAddedPDEmails );
    } // setOnceAddedPDEmails
    
    public void setRemovedPDEmails( Collection<PDEmailValue> removedPDEmails )
    {
        this.removedPDEmails.clear( ) ;
        this.removedPDEmails.addAll( removedPDEmails );
    } // setRemovedPDEmails

    public void setUpdatedPDEmails( Collection<PDEmailValue> updatedPDEmails )
    {
        this.updatedPDEmails.clear( ) ;
        this.updatedPDEmails.addAll( updatedPDEmails );
    } // setUpdatedPDEmails

    /**
     * Returns a fresh array snapshot of the live list.
     */
    public PDEmailValue [ ] getPDEmails( )
    {
        return PDEmails.toArray( new PDEmailValue[ PDEmails.size( ) ] );
    } // getPDEmails

    /**
     * Replaces the live list without touching the change lists.
     */
    public void setPDEmails( PDEmailValue [ ] PDEmails )
    {
        this.PDEmails.clear( );
        for( PDEmailValue pdEmail : PDEmails )
        {
            this.PDEmails.add( pdEmail );
        }
    } // setPDEmails

    public void clearPDEmails( )
    {
        PDEmails.clear( );
    } // clearPDEmails

    /**
     * Follows the same branches as addUserKey. A removed email comes back as added if it is also
     * in onceAdded, and as updated otherwise. A fresh email goes into both onceAdded and added.
     */
    public void addPDEmail( PDEmailValue added )
    {
        PDEmails.add( added );

        if( removedPDEmails.contains( added ) )
        {
            // removed earlier, so effectively is update
            removedPDEmails.remove( added );
            if( onceAddedPDEmails.contains( added ) )
            {
                // add it to newly added set
                if( !addedPDEmails.contains( added ) )
                {
                    addedPDEmails.add( added );
                }
            }
            else
            {
                if( !updatedPDEmails.contains( added ) )
                {
                    updatedPDEmails.add( added );
                }
            }
        } // if removed
        else
        {
            if( !onceAddedPDEmails.contains( added ) )
            {
                onceAddedPDEmails.add( added );
            }

            if( !addedPDEmails.contains( added ) )
            {
                addedPDEmails.add( added );
            }
        } // if added
    } // addPDEmail

    /**
     * An email that was new is simply dropped from added. Any other email is recorded as removed.
     * Any pending update for it is discarded in both cases.
     */
    public void removePDEmail( PDEmailValue removed )
    {
        PDEmails.remove( removed );

        if( addedPDEmails.contains( removed ) )
        {
            addedPDEmails.remove( removed );
        }
        else
        {
            if( !removedPDEmails.contains( removed ) )
            {
                removedPDEmails.add( removed );
            }
        }

        if( updatedPDEmails.contains( removed ) )
        {
            updatedPDEmails.remove( removed );
        }
    } // removePDEmail

    /**
     * An email that is new or already marked as updated is not listed again. Any removal is
     * cancelled, but the live list is not changed.
     */
    public void updatePDEmail( PDEmailValue updated )
    {
        if( !updatedPDEmails.contains( updated ) && !addedPDEmails.contains( updated ) )
        {
            updatedPDEmails.add( updated );
        }

        if( removedPDEmails.contains( updated ) )
        {
            removedPDEmails.remove( updated );
        }
    } // updatePDEmail

    /**
     * New lists replace the old ones, so collections handed out earlier keep their contents.
     */
    public void cleanPDEmail( )
    {
        addedPDEmails = new ArrayList<PDEmailValue>( );
        onceAddedPDEmails = new ArrayList<PDEmailValue>( );
        removedPDEmails = new ArrayList<PDEmailValue>( );
        updatedPDEmails = new ArrayList<PDEmailValue>( );
    } // cleanPDEmail

    /**
     * Shares the source's email list instance.
     */
    public void copyPDEmailsFrom( PDDispositionFullValue from )
    {
        this.PDEmails = from.PDEmails;
    } // copyPDEmailsFrom


    /**************************************
     * Management of prompt object
     **************************************/


    private PromptLightValue promptForLeaveVoiceMessage;

    public void setPromptForLeaveVoiceMessage( PromptLightValue promptForLeaveVoiceMessage )
    {
        this.promptForLeaveVoiceMessage = promptForLeaveVoiceMessage;
    }

    public PromptLightValue getPromptForLeaveVoiceMessage( )
    {
        return promptForLeaveVoiceMessage;
    }

    /**************************************
     * Management of ivr object
     **************************************/

    private IvrScriptLightValue ivrForLeaveVoiceMessage;

    public void setIvrForLeaveVoiceMessage( IvrScriptLightValue ivrForLeaveVoiceMessage )
    {
        this.ivrForLeaveVoiceMessage = ivrForLeaveVoiceMessage;
    }

    public IvrScriptLightValue getIvrForLeaveVoiceMessage( )
    {
        return ivrForLeaveVoiceMessage;
    }

    /**************************************
     * Max Time for Leave Voice Message
     **************************************/

    private int maxTimeForLeaveVoiceMessage;

    /**
     * No range check is applied to this value.
     */
    public int getMaxTimeForLeaveVoiceMessage( )
    {
        return maxTimeForLeaveVoiceMessage;
    }

    public void setMaxTimeForLeaveVoiceMessage( int maxTimeForLeaveVoiceMessage )
    {
        this.maxTimeForLeaveVoiceMessage = maxTimeForLeaveVoiceMessage;
    }

    /**
     * ***** TOSTRING shared member vars section
     * ******************************************************************
     */
    private void append( String name, Collection objects, StringBuilder out )
    {
        // A null or empty collection writes nothing. The loop writes the first element, then keeps
        // going while elements remain and num, counting 0 to 9, is below 10. That caps the output
        // at 11 elements. With 12 elements, the 11th is followed by ", " and then "...".
        if( (objects != null) && (objects.size( ) > 0) )
        {
            out.append( '{' ).append( name ).append( "=[" );
            Iterator objs = objects.iterator( );
            int num = 0;
            do
            {
                out.append( objs.next( ) );
                if( objs.hasNext( ) )
                {
                    out.append( ", " );
                }
            } while( objs.hasNext( ) && (num++ < 10) );
            if( objects.size( ) > 10 )
            {
                out.append( "..." );
            }

            out.append( "]}" );
        }
    } // append

    @Override
    public String toString( )
    {
        // Writes the scalar fields first, then the emails and their four change lists. User keys
        // and CCF fulls are left out. The credentials appear through their own toString, inside
        // braces.
        StringBuilder out = new StringBuilder( 256 );

        out.append( '{' );
        out.append( "id=" );
        out.append( getId( ) );
        out.append( " flags=" );
        out.append( getFlags( ) );
        out.append( " name=" );
        out.append( getName( ) );
        out.append( " description=" );
        out.append( getDescription( ) );
        out.append( " replyTo=" );
        out.append( getReplyTo( ) );
        out.append( " timeout=" );
        out.append( getTimeout( ) );
        out.append( " attempts=" );
        out.append( getAttempts( ) );
        out.append( " systemResult=" );
        out.append( getSystemResult( ) );
        out.append( " ftCredentials={" ).append( getFtCredentials() ).append( "}" );
        out.append( " numberForTransfersAndConferences=" );
        out.append( getNumberForTransfersAndConferences( ) );
        out.append( " promptForLeaveVoiceMessage=" );
        out.append( promptForLeaveVoiceMessage );
        out.append( " ivrForLeaveVoiceMessage=" );
        out.append( ivrForLeaveVoiceMessage );
        out.append( " maxTimeForLeaveVoiceMessage=" );
        out.append( maxTimeForLeaveVoiceMessage );

        out.append( '}' );
        append( "PDEmails", PDEmails, out );
        append( "addedPDEmails", addedPDEmails, out );
        append( "onceAddedPDEmails", onceAddedPDEmails, out );
        append( "removedPDEmails", removedPDEmails, out );
        append( "updatedPDEmails", updatedPDEmails, out );

        return out.toString( );
    } // toString

    /******************* delegate override methods ********************************/
    @Override
    public boolean equals( Object other )
    {
        // The same instance is always equal to itself. An object without identity equals nothing
        // else. Otherwise both sides must have identity and pass each other's canEqual check, and
        // then the parent's equals and isIdentical must both hold.
        if( this == other )
        {
            return true;
        }

        if( !hasIdentity( ) )
        {
            return false;
        }

        if( other instanceof PDDispositionFullValue )
        {
            PDDispositionFullValue that = (PDDispositionFullValue) other;

            if( that.hasIdentity( ) && that.canEqual( this ) )
            {
                return super.equals( other ) && this.isIdentical( that );
            }

            return false;
        }
        else
        {
            return false;
        }
    } // equals

    @Override
    protected boolean canEqual( Object other )
    {
        // A subclass can override this to refuse equality with this class, which keeps equals
        // symmetric.
        return other instanceof PDDispositionFullValue;
    }

    @Override
    public boolean isIdentical( Object other )
    {
        // Builds on the parent's comparison and then checks each field of this class.
        // Arrays.equals compares user keys and emails element by element, in order. The CCF fulls
        // are compared through DiffCollection.equals.
        if( (other instanceof PDDispositionFullValue) && super.isIdentical( other ) )
        {
            PDDispositionFullValue that = (PDDispositionFullValue) other;

            boolean lEquals = true;
            if( this.replyTo == null )
            {
                lEquals = lEquals && (that.replyTo == null);
            }
            else
            {
                lEquals = lEquals && this.replyTo.equals( that.replyTo );
            }

            lEquals = lEquals && (this.attempts == that.attempts);

            if( this.ftCredentials == null )
            {
                lEquals = lEquals && (that.ftCredentials == null);
            }
            else
            {
                lEquals = lEquals && this.ftCredentials.equals( that.ftCredentials );
            }

            if( this.getUserKeys( ) == null )
            {
                lEquals = lEquals && (that.getUserKeys( ) == null);
            }
            else
            {
                lEquals = lEquals && Arrays.equals( this.getUserKeys( ), that.getUserKeys( ) );
            }

            if( this.getCCFFulls( ) == null )
            {
                lEquals = lEquals && (that.getCCFFulls( ) == null);
            }
            else
            {
                lEquals = lEquals && this.getCCFFulls( ).equals( that.getCCFFulls( ) );
            }

            if( this.getPDEmails( ) == null )
            {
                lEquals = lEquals && (that.getPDEmails( ) == null);
            }
            else
            {
                lEquals = lEquals && Arrays.equals( this.getPDEmails( ), that.getPDEmails( ) );
            }

            if( promptForLeaveVoiceMessage == null )
            {
                lEquals = lEquals && (that.promptForLeaveVoiceMessage == null);
            }
            else
            {
                lEquals = lEquals && promptForLeaveVoiceMessage.equals( that.promptForLeaveVoiceMessage );
            }

            if( ivrForLeaveVoiceMessage == null )
            {
                lEquals = lEquals && (that.ivrForLeaveVoiceMessage == null);
            } else
            {
                lEquals = lEquals && ivrForLeaveVoiceMessage.equals(
                        that.ivrForLeaveVoiceMessage );
            }

            lEquals = lEquals && (this.maxTimeForLeaveVoiceMessage ==
                                          that.maxTimeForLeaveVoiceMessage);

            return lEquals;
        }
        else
        {
            return false;
        }
    }

    @Override
    public int hashCode( )
    {
        // Mixes in the same fields that isIdentical compares, using the prime 37 for each step. It
        // reads the live lists directly, and List.hashCode is order-sensitive just as
        // Arrays.equals is.
        int prime = 37;
        int result = super.hashCode( );
        result = prime * result + (this.replyTo != null ? this.replyTo.hashCode( ) : 0);
        long l = this.attempts;
        // Widens to long and folds the high and low halves together. For example, attempts 5
        // contributes 5. Attempts -1 becomes 0xFFFFFFFFFFFFFFFF, XOR with its upper half gives
        // 0xFFFFFFFF00000000, and the int cast yields 0.
        result = prime * result + (int) ( l ^ (l >>> 32) );
        result = prime * result + (this.ftCredentials != null ? this.ftCredentials.hashCode( ) : 0);
        result = prime * result + (this.UserKeys != null ? this.UserKeys.hashCode( ) : 0);
        result = prime * result + (this.getCCFFulls( ) != null ? this.getCCFFulls( ).hashCode( ) : 0);
        result = prime * result + (this.PDEmails != null ? this.PDEmails.hashCode( ) : 0);
        result = prime * result + (this.promptForLeaveVoiceMessage != null ?
                this.promptForLeaveVoiceMessage.hashCode( ) :
                0);
        result = prime * result + (this.ivrForLeaveVoiceMessage != null ?
                this.ivrForLeaveVoiceMessage.hashCode( ) :
                0);
        long l1 = this.maxTimeForLeaveVoiceMessage;
        result = prime * result + (int) ( l1 ^ (l1 >>> 32) );

        return result;
    } // hashCode
}
