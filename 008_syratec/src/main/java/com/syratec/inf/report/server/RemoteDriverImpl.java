/*
 * Publishes one remote driver through an RMI registry and answers each getConnection call with a
 * RemoteConnectionImpl built from the caller's credentials. registerDriver keeps its state in
 * static fields. The driver instance and the registry are therefore created at most once per
 * loaded class, and binding is attempted only on the call that creates the registry.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RemoteConnection;
import com.syratec.inf.report.interfaces.RemoteDriver;
import com.syratec.net.Five9RemoteObject;

import java.io.ObjectStreamException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.sql.SQLException;

import org.jboss.logging.Logger;

public class RemoteDriverImpl extends Five9RemoteObject implements RemoteDriver {

    private final static Logger log = Logger.getLogger(RemoteDriverImpl.class);

	static RemoteDriverImpl serverInstance = null;
    static boolean _registryCreated = false;
	static int _registryPort = 0;

	public RemoteDriverImpl() throws RemoteException {
	}

	/**
	 * Builds the name the driver is bound under, with the registry port in it.
	 */
	public static String getBindName(int registryPort) {
		return "//:" + registryPort + "/F9ReportDriver";
	}
    
    public static void registerDriver() throws Exception {
    	// A creation failure is logged, not thrown.
    	if(serverInstance == null) {
			try {
				serverInstance = new RemoteDriverImpl();
			} catch (Exception e) {
				log.error("Exception while creating JDBC driver for reporting data source", e);
			}
    	}
    
    	// Once a registry exists, later calls return here and neither rebind nor retry.
    	if(_registryCreated) {
    		return;
    	}

    	// try ports 1100..1108 until a registry can be created
    	for(int port = 1100; port <= 1108; port++) {
        	try {
                // createRegistry throws RemoteException when the port cannot be used, so the first
                // usable port of 1100-1108 wins and is remembered in _registryPort.
                LocateRegistry.createRegistry(port);
            } catch(RemoteException ex) {
            	System.out.println("Failed to create registry on port " + port + ": " + ex.getMessage());
                continue;
            }
    		System.out.println("Successfully created registry on port " + port);
    		_registryCreated = true;
    		_registryPort = port;
    		break;
    	}

    	if(!_registryCreated) {
            log.error("Ports 1100-1108 are all in use by other applications");
            return;
        }

        try {
			// Any failure here, including a name that is already bound, is only logged.
			Naming.bind(getBindName(_registryPort), serverInstance);
		} catch (Exception e) {
			log.error("Exception while registering RMI JDBC driver for reporting data source", e);
		}
    
		log.info("bound Five9 report JDBC driver to //:" + _registryPort + "/F9ReportDriver");
    
    }
    
	public RemoteConnection getConnection(String username, String password) throws RemoteException, SQLException {
		if(log.isDebugEnabled()) log.debug("getConnection() username=" + username);

		// Each call creates a new context from the credentials and a new connection around it;
		// only the username is logged.
		ReportContext context = ReportContext.createByUserNameAndPassword(username, password);

        RemoteConnectionImpl ConnectionInstance = null;
        ConnectionInstance = new RemoteConnectionImpl(context);
        return ConnectionInstance;
	}


	static final String BIND_NAME = "F9ReportDriver";

	private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }
}
