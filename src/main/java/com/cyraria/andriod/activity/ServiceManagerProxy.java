/*
 * A client-side Binder proxy for IServiceManager. Each call writes the interface token and its
 * arguments into a pooled Parcel and sends it through mRemote.transact with code 1 for get, 2 for
 * check, 3 for add or 4 for list, then reads the reply. Both parcels are recycled in finally, even
 * when transact throws.
 */
package com.cyraria.andriod.activity;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 远端IServiceManager的代理，事务码1-4与ServiceManagerNative.onTransact一致
 */
public class ServiceManagerProxy implements IServiceManager {
	private IBinder mRemote;

	public ServiceManagerProxy(IBinder remote) {
		mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public IBinder getService(String name) throws RemoteException {
		return transactBinder(1, name);
	}

	public IBinder checkService(String name) throws RemoteException {
		return transactBinder(2, name);
	}

	/**
	 * Get and check share this layout and differ only by the code; the result is whatever binder
	 * the reply carries.
	 */
	private IBinder transactBinder(int code, String name) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token must be the first field, because the receiving side checks it before
			// reading the name.
			data.writeInterfaceToken("android.os.IServiceManager");
			data.writeString(name);
			mRemote.transact(code, data, reply, 0);
			return reply.readStrongBinder();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void addService(String name, IBinder service) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.os.IServiceManager");
			data.writeString(name);
			data.writeStrongBinder(service);
			// Flag 0 makes the call synchronous; the reply parcel is not read.
			mRemote.transact(3, data, reply, 0);
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String[] listServices() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken("android.os.IServiceManager");
			mRemote.transact(4, data, reply, 0);
			// The reply is read back as a string array of service names.
			return reply.createStringArray();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
