/*
 * Lets a Binder object serve IServiceManager calls for other processes. Callers turn an IBinder
 * into an IServiceManager through asInterface, getting the object itself when it is local and a
 * ServiceManagerProxy otherwise. onTransact unpacks codes 1 to 4 into getService, checkService,
 * addService and listServices, which subclasses implement.
 */
package com.cyraria.andriod.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public abstract class ServiceManagerNative extends Binder implements IServiceManager {
	
	public ServiceManagerNative() {
		// Registering under this descriptor is what lets queryLocalInterface in asInterface hand
		// back this object directly instead of a proxy.
		this.attachInterface(this, "android.os.IServiceManager"); 
	}

	public static IServiceManager asInterface(IBinder obj) {
		IServiceManager in = null;
		if (obj == null)
			in = null;
		else {
			in = (IServiceManager) obj.queryLocalInterface("android.os.IServiceManager");
			// A null from queryLocalInterface means no local object answers to this descriptor, so
			// calls are sent through a proxy.
			if (in == null)
				in = new ServiceManagerProxy(obj);
		}
		return in;
	}

	/**
	 * Returns false for an unknown code, or when any step throws, including a descriptor mismatch
	 * in enforceInterface.
	 */
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		boolean b = false;
		switch (code) {
		case 1:
			try {
				data.enforceInterface("android.os.IServiceManager");
				String name = data.readString();
				IBinder service = this.getService(name);
				reply.writeStrongBinder(service);
				b = true;
			} catch (Exception e) {
				b = false;
			}
			break;
		case 2:
			try {
				data.enforceInterface("android.os.IServiceManager");
				String name = data.readString();
				IBinder service = this.checkService(name);
				reply.writeStrongBinder(service);
				b = true;
			} catch (Exception e) {
				b = false;
			}
			break;
		case 3:
			try {
				data.enforceInterface("android.os.IServiceManager");
				String name = data.readString();
				IBinder service = data.readStrongBinder();
				this.addService(name, service);
				b = true;
			} catch (Exception e) {
				b = false;
			}
			break;
		case 4:
			try {
				data.enforceInterface("android.os.IServiceManager");
				String[] list = this.listServices();
				reply.writeStringArray(list);
				b = true;
			} catch (Exception e) {
				b = false;
			}
			break;
		default:
		}
		return b;
	}

	public IBinder asBinder() {
		return this;
	}
}
