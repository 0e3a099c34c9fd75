/*
 * Declares the binder calls of a service registry: look up a service by name with getService or
 * checkService, register one with addService, and list the registered names. Any of these calls
 * can throw RemoteException.
 */
package com.cyraria.andriod.activity;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 系统服务管理接口（android.os.IServiceManager）
 */
public interface IServiceManager extends IInterface {

	public IBinder getService(String name) throws RemoteException;

	public IBinder checkService(String name) throws RemoteException;

	public void addService(String name, IBinder service) throws RemoteException;

	public String[] listServices() throws RemoteException;
}
