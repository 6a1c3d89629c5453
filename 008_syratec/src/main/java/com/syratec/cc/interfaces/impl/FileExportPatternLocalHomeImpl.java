/*
 * Creates file export patterns and looks them up, either as local wrappers or as value lists.
 * create copies the flags and pattern XML from the value object. It then gives the rule and FTP
 * destination ids to the entity together with the current session, and persists the entity.
 * findById checks that the id exists through a named query before wrapping it. The three list
 * methods run named queries and turn each FileExportPattern they return into its value object.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileExportPatternLocal;
import com.syratec.datamodel.entities.customer.FileExportPattern;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.FileExportPatternValue;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class FileExportPatternLocalHomeImpl
	extends EntityHomeObject< FileExportPattern, FileExportPatternLocal, FileExportPatternLocalImpl, Long >
	implements FileExportPatternLocalHome
{
	/**
	 * Binds the key to this home's partition so the wrapper works against the same partition as
	 * the home.
	 */
	private FileExportPatternLocal createLocalObject( Long primaryKey ) 
	{
	    return EntityLocalObject.createLocalObject( FileExportPatternLocalImpl.class, getPartitionId(), primaryKey );
	}

	@Override
	public FileExportPatternLocal create( FileExportPatternValue value ) throws CreateException
	{
	    FileExportPattern entity = new FileExportPattern();
	    entity.setFlags( value.getFlags() );
	    entity.setPatternXml( value.getPatternXml() );
	    
        Session session = getCurrentSession();
	    // The session is passed so the entity can turn the raw rule and destination ids into its
	    // own associations.
	    entity.setFileExportRuleId( session, value.getFileExportRuleId() );
        entity.setFTPDestinationId( session, value.getFtpDestinationId() );

	    session.persist( entity );
	    // The id is read after persist, so this relies on persist having assigned it by this
	    // point.
	    return createLocalObject( entity.getId() );
	}	    
    
	@Override
	public FileExportPatternLocal findById( Long id ) throws FinderException
	{
		// A query for the id itself serves as an existence check; uniqueResult gives null when
		// there is no such row.
		Long localId = (Long)getNamedQuery( "FileExportPattern.findIdById" ).setParameter( "id", id ).uniqueResult();
		if ( localId == null ) {
			// Thrown as ObjectNotFoundException, a FinderException, so callers can handle "not
			// found" separately from other finder failures.
			throw new ObjectNotFoundException( "Unable to find FileExportPattern by ID " + id );
		}
		return createLocalObject( localId );
	}
	
	@Override
	public List< FileExportPatternValue > findValues()
	{
		// Binds no parameters and converts every row the named query returns.
		List< ? > dbValues = getNamedQuery( "FileExportPattern.findByDomainId" ).list();
		// Sized to the result count, so an empty result gives an empty list.
		List< FileExportPatternValue > values = new ArrayList< FileExportPatternValue >( dbValues.size() );
		for( Object obj : dbValues )
		{
			// Each row must be a FileExportPattern entity, or this cast throws ClassCastException.
			values.add( ( (FileExportPattern)obj ).getFileExportPatternValue() );
		}
		return values;
	}

	@Override
	public List< FileExportPatternValue > findValuesByRuleId( Long fileExportRuleId )
	{
		// Binds only the rule id; every pattern the query returns for that rule is converted.
		List< ? > dbValues = getNamedQuery( "FileExportPattern.findByRuleDomainId" )
		    .setParameter( "fileExportRuleId", fileExportRuleId )
		    .list();
		List< FileExportPatternValue > values = new ArrayList< FileExportPatternValue >( dbValues.size() );
		for( Object obj : dbValues )
		{
			values.add( ( (FileExportPattern)obj ).getFileExportPatternValue() );
		}
		return values;
	}

	@Override
	public List< FileExportPatternValue > findValuesByFTPDestinationId( Long ftpDestinationId )
	{
		// Binds only the destination id and converts the results the same way as the rule lookup.
		List< ? > dbValues = getNamedQuery( "FileExportPattern.findByDestinationDomainId" )
				.setParameter( "ftpDestinationId", ftpDestinationId )
				.list();
		List< FileExportPatternValue > values = new ArrayList< FileExportPatternValue >( dbValues.size() );
		for( Object obj : dbValues )
		{
			values.add( ( (FileExportPattern)obj ).getFileExportPatternValue() );
		}
		return values;
	}
}
