/*
 * Binder interface that carries one string per call from one side of a connection to the other.
 * Stub is the receiving end: a subclass implements onMessage, and onTransact decodes transaction
 * code 1 and calls it. asInterface gives callers either that same object, when it lives in their
 * process, or an IMMessageListenerProxy that writes the descriptor and string into a Parcel and
 * sends them through transact. Both ends must use the same descriptor and the same transaction
 * code.
 */
package com.welriza.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface delivering each raw IM message string across processes; registered on the
 * chat service through IMAidlInterface.registerCallback.
 */
public interface IMMessageListener extends IInterface {
    void onMessage(String data) throws RemoteException;

    public static abstract class Stub extends Binder implements IMMessageListener {
        private static final String DESCRIPTOR = "com.welriza.app.IMMessageListener";
        public static final int TRANSACTION_onMessage = 1;

        public Stub() {
            // attachInterface makes queryLocalInterface on this binder return the object itself,
            // which asInterface relies on to skip the proxy inside one process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMMessageListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process returns null here, and a local object of another type
            // fails the instanceof check; both get a proxy that talks through the binder.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMMessageListener)) {
                return new IMMessageListenerProxy(iBinder);
            }
            return (IMMessageListener) queryLocalInterface;
        }

        @Override
        // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onMessage) {
                // 1598968902 is the interface transaction code.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // enforceInterface checks the descriptor token the proxy wrote first, and the string
            // is then read in the same order the proxy wrote it.
            data.enforceInterface(DESCRIPTOR);
            onMessage(data.readString());
            // Writing no exception lets the proxy's readException return normally; an exception
            // thrown by onMessage propagates out of onTransact instead of reaching this line.
            reply.writeNoException();
            return true;
        }

        public static class IMMessageListenerProxy implements IMMessageListener {
            private IBinder mRemote;

            public IMMessageListenerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // com.welriza.app.IMMessageListener
            public void onMessage(String data) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeString(data);
                    // Flags 0 make this a two-way call that blocks until the other side's
                    // onTransact has replied.
                    this.mRemote.transact(TRANSACTION_onMessage, parcel, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
