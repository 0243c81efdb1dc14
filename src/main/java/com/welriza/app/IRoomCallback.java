/*
 * Binder interface for reporting across processes whether joining a room succeeded;
 * IMAidlInterface registers it as a callback. RoomStatusStub receives the call and dispatches it
 * to onJoinRoom, and its proxy packs the flag into a parcel for a remote binder. asInterface picks
 * the local object or a proxy. A process-wide default implementation can be installed once as a
 * fallback for when the transaction is not handled.
 */
package com.welriza.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRoomCallback extends IInterface {
    void onJoinRoom(boolean success) throws RemoteException;

    public static abstract class RoomStatusStub extends Binder implements IRoomCallback {
        /**
         * Stub and proxy both take their interface token from this constant. IMAidlInterface's
         * stub unwraps received binders through this class's asInterface, so those binders must
         * carry this same descriptor.
         */
        private static final String DESCRIPTOR = "com.welriza.app.IMJoinRoomListener";
        public static final int TRANSACTION_onJoinRoom = 1;

        /**
         * Attaching under DESCRIPTOR lets asInterface hand back this object directly when the
         * binder lives in the same process.
         */
        public RoomStatusStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRoomCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder from this process yields the attached callback, while a remote one gives
            // null and is wrapped in a proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRoomCallback)) {
                return new IMJoinRoomListenerProxy(iBinder);
            }
            return (IRoomCallback) queryLocalInterface;
        }

        public static IRoomCallback getDefaultImpl() {
            return IMJoinRoomListenerProxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IRoomCallback iMJoinRoomListener) {
            // Once a default is set, any further call throws, even a call with null. Before that,
            // null is refused by returning false.
            if (IMJoinRoomListenerProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iMJoinRoomListener == null) {
                return false;
            } else {
                IMJoinRoomListenerProxy.sDefaultImpl = iMJoinRoomListener;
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
            if (code != 1) {
                // 1598968902 is the interface transaction code.
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The flag travels as an int, and any nonzero value reads as true. This matches the
            // proxy writing 1 for true and 0 for false.
            onJoinRoom(data.readInt() != 0);
            reply.writeNoException();
            return true;
        }

        public static class IMJoinRoomListenerProxy implements IRoomCallback {
            /**
             * This static field is shared by every proxy and is set only through setDefaultImpl.
             */
            public static IRoomCallback sDefaultImpl;
            private IBinder mRemote;

            public IMJoinRoomListenerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return RoomStatusStub.DESCRIPTOR;
            }

            @Override // com.welriza.app.IRoomCallback
            public void onJoinRoom(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RoomStatusStub.DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    // The default is used only when transact returns false and a default exists.
                    // Otherwise readException rethrows any exception the receiving side reported.
                    if (!this.mRemote.transact(1, data, reply, 0) && RoomStatusStub.getDefaultImpl() != null) {
                        RoomStatusStub.getDefaultImpl().onJoinRoom(success);
                        return;
                    }
                    reply.readException();
                } finally {
                    // The parcels are recycled in finally on every path, including the fallback to
                    // the default.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation with a null binder, usable as the default implementation.
     */
    class IMJoinRoomListenerDefault implements IRoomCallback {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.welriza.app.IRoomCallback
        public void onJoinRoom(boolean success) throws RemoteException {
        }
    }
}
