package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.text.ParseException;

import javax.ejb.CreateException;

/** 
 * Interface for uploading files over RMI
 */
public interface UploadFile extends Remote {
    /**
     * Получить текущий интерфейс
     * @return
     * @throws javax.ejb.CreateException
     * @throws java.rmi.RemoteException
     */
	public RemoteBlockFile getUploadInterface() throws CreateException, RemoteException;
    /**
     * Выполнить подзакачку
     * @return
     * @throws java.text.ParseException
     * @throws java.rmi.RemoteException
     */
	public Serializable execute() throws ParseException, RemoteException;
    /**
     * Подзакачка не удалась
     * @throws java.rmi.RemoteException
     */
	public void uploadFailed()throws RemoteException;
}
