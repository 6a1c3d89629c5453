/*
 * Local view of stored file transfer credentials for a domain: host, port, user, password,
 * protocol and flags, whether identities are used along with a set of security keys, and an
 * identity name. Besides the single fields, getCredentials and setCredentials read or write the
 * credentials as one FTCredentials object.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.datamodel.entities.customer.SecurityKey;
import com.syratec.inf.fileTransfer.common.FTCredentials;

import java.util.Set;

public interface FileTransferCredentialsLocal extends EntityLocal<Long> {


	String getHost();
	void setHost(String host);

	String getUser();
	void setUser(String user);

	String getPassword();
	void setPassword(String password);
	
	FTCredentials getCredentials();
	void setCredentials(FTCredentials credentials);
	
	Long getDomainId();
	void setDomainId(Long value);

	Long getFlags();
	void setFlags(Long flags);

	Integer getPort();
	void setPort(Integer port);

	FTCredentials.Protocol getProtocol();
	void setProtocol(FTCredentials.Protocol protocol);

	boolean getUseIdentities();
	void setUseIdentities(boolean use);

	Set<SecurityKey> getSecurityKeys();
	void setSecurityKeys(Set<SecurityKey> securityKeys);

	String getIdentityName();
}
