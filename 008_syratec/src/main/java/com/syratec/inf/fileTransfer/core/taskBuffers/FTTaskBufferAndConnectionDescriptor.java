/*
 * Carries what applyRoles needs to create and bind one buffer: its id, plus the credentials and
 * connection config used to obtain its line manager. The id and credentials are final public
 * fields; the config can be reassigned.
 */
package com.syratec.inf.fileTransfer.core.taskBuffers;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.FTTaskBufferId;
import com.syratec.inf.fileTransfer.core.connection.FTConnectionConfig;

public class FTTaskBufferAndConnectionDescriptor{
	public final FTTaskBufferId taskBufferId;
	public final FTCredentials credentials;
	public FTConnectionConfig connectionConfig;

	public FTTaskBufferAndConnectionDescriptor(FTTaskBufferId taskBufferId, FTCredentials credentials, FTConnectionConfig connectionConfig){
		this.taskBufferId = taskBufferId;
		this.credentials = credentials;
		this.connectionConfig = connectionConfig;
	}
}
