/*
 * Binder interface for cross-process calls that return a count and register a message listener and
 * a room-join listener. RemoteChatService is the service-side stub: it dispatches each incoming
 * transaction by code to the abstract methods. Its nested proxy packs the same calls into parcels
 * for a remote binder. asInterface returns the local object when the binder lives in this process
 * and a proxy otherwise. A process-wide default implementation can be installed once, and the
 * proxy falls back to it when a transaction is not handled.
 */
package com.welriza.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMAidlInterface extends IInterface {
    int getCount() throws RemoteException;

    void registerCallback(IMMessageListener iMMessageListener) throws RemoteException;

    void registerJoinRoomListener(IRoomCallback iMJoinRoomListener) throws RemoteException;

    /**
     * The service subclasses this and implements the three methods. The constructor attaches the
     * descriptor so queryLocalInterface can find this object in the same process.
     */
    public static abstract class RemoteChatService extends Binder implements IMAidlInterface {
        /**
         * The proxy writes this token first and onTransact checks it with enforceInterface, so
         * both sides must use this exact string.
         */
        private static final String DESCRIPTOR = "com.welriza.app.IMAidlInterface";
        /**
         * onTransact and the proxy must agree on these codes: 1 is registerJoinRoomListener, 2 is
         * registerCallback and 3 is getCount.
         */
        public static final int TRANSACTION_getCount = 3;
        public static final int TRANSACTION_registerCallback = 2;
        public static final int TRANSACTION_registerJoinRoomListener = 1;

        public RemoteChatService() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMAidlInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder from this process returns the object attached under DESCRIPTOR, so its
            // calls skip parcels altogether. A remote binder gives null and is wrapped in a proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IMAidlInterface)) {
                return new IMAidlInterfaceProxy(iBinder);
            }
            return (IMAidlInterface) queryLocalInterface;
        }

        public static IMAidlInterface getDefaultImpl() {
            return IMAidlInterfaceProxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IMAidlInterface iMAidlInterface) {
            // Once a default is set, any further call throws, even a call with null. Before that,
            // null is refused by returning false.
            if (IMAidlInterfaceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iMAidlInterface == null) {
                return false;
            } else {
                IMAidlInterfaceProxy.sDefaultImpl = iMAidlInterface;
                return true;
            }
        }

        @Override
        // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unknown codes go to Binder.onTransact. Each known code checks the token, runs its
            // method, and writes the no-exception header before any result, matching the proxy's
            // order of readException followed by the read.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        // 1598968902 is the interface transaction code.
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // Example: a count of 4 is sent as the no-exception header followed by the int
                    // 4, which the proxy reads back in that order.
                    int count = getCount();
                    reply.writeNoException();
                    reply.writeInt(count);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // The received binder is turned back into an IMMessageListener, either the local
                // object or a proxy, before it is registered.
                registerCallback(IMMessageListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            registerJoinRoomListener(IRoomCallback.RoomStatusStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        public static class IMAidlInterfaceProxy implements IMAidlInterface {
            /**
             * This static field is shared by all proxies and is set only through setDefaultImpl.
             */
            public static IMAidlInterface sDefaultImpl;
            private IBinder mRemote;

            public IMAidlInterfaceProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IMAidlInterface.RemoteChatService.DESCRIPTOR;
            }

            @Override // com.welriza.app.IMAidlInterface
            public int getCount() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact checks it before reading
                    // anything else.
                    data.writeInterfaceToken(IMAidlInterface.RemoteChatService.DESCRIPTOR);
                    // The default is used only when transact returns false and a default has been
                    // set. Otherwise readException rethrows any exception reported by the service,
                    // and the count is read after it.
                    if (!this.mRemote.transact(3, data, reply, 0) && RemoteChatService.getDefaultImpl() != null) {
                        return RemoteChatService.getDefaultImpl().getCount();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // The parcels go back to the pool in finally, on every path including the
                    // fallback to the default.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.welriza.app.IMAidlInterface
            public void registerJoinRoomListener(IRoomCallback iMJoinRoomListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMAidlInterface.RemoteChatService.DESCRIPTOR);
                    // A null listener is sent as a null binder, and the service side turns it back
                    // into null through asInterface.
                    data.writeStrongBinder(iMJoinRoomListener != null ? iMJoinRoomListener.asBinder() : null);
                    if (!this.mRemote.transact(1, data, reply, 0) && RemoteChatService.getDefaultImpl() != null) {
                        RemoteChatService.getDefaultImpl().registerJoinRoomListener(iMJoinRoomListener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.welriza.app.IMAidlInterface
            public void registerCallback(IMMessageListener iMMessageListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IMAidlInterface.RemoteChatService.DESCRIPTOR);
                    data.writeStrongBinder(iMMessageListener != null ? iMMessageListener.asBinder() : null);
                    if (!this.mRemote.transact(2, data, reply, 0) && RemoteChatService.getDefaultImpl() != null) {
                        RemoteChatService.getDefaultImpl().registerCallback(iMMessageListener);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation with a null binder and a count of 0, usable as the default
     * implementation.
     */
    class IMAidlInterfaceDefault implements IMAidlInterface {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.welriza.app.IMAidlInterface
        public void registerJoinRoomListener(IRoomCallback iMJoinRoomListener) throws RemoteException {
        }

        @Override // com.welriza.app.IMAidlInterface
        public void registerCallback(IMMessageListener iMMessageListener) throws RemoteException {
        }

        @Override // com.welriza.app.IMAidlInterface
        public int getCount() throws RemoteException {
            return 0;
        }
    }
}
