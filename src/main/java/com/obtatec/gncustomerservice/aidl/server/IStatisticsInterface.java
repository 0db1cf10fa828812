/*
 * Defines a two-call Binder contract for reading and setting a boolean user-improvement-plan
 * state. The server-side Stub decodes incoming transactions, and a private proxy encodes them on
 * the client side. asInterface returns the local object when caller and service share a process,
 * and otherwise wraps the remote IBinder in the proxy. Each proxy call writes the interface token
 * and any argument, transacts with a code, then reads an exception header followed by an int.
 * onTransact reads and writes in that same order, so both sides must change together.
 */
package com.obtatec.gncustomerservice.aidl.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStatisticsInterface extends IInterface {
    /**
     * 提交用户改进计划状态.
     *
     * @param state 参与用户改进计划为true，否则为false
     * @return 服务端返回的结果
     */
    boolean setUserImprovementState(boolean state) throws RemoteException;

    /**
     * 查询用户改进计划状态.
     *
     * @return 用户改进计划状态，true为参与，false为退出
     */
    boolean getUserImprovementState() throws RemoteException;

    /**
     * The local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IStatisticsInterface {
        /**
         * Token that proxies write and enforceInterface checks, also used as the key for
         * queryLocalInterface, so it must match on both ends.
         */
        private static final String DESCRIPTOR = "com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION (get +0, set +1), and client and server
         * must agree on them.
         */
        static final int TRANSCATION_GetUserImprovementState = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSCATION_SetUserImprovementState = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object in-process,
            // so asInterface can skip the proxy.
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IStatisticsInterface interface,
         * generating a proxy if needed.
         */
        public static IStatisticsInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned directly, so calls run without parceling.
            if (iin != null && iin instanceof IStatisticsInterface) {
                return (IStatisticsInterface) iin;
            }
            return new StatisticsProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                // Answers the standard descriptor query so callers can confirm which interface
                // this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSCATION_GetUserImprovementState:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.getUserImprovementState();
                    reply.writeNoException();
                    // Booleans travel as ints: true is written as 1, false as 0.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case TRANSCATION_SetUserImprovementState:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int reads as true, so 1 or 5 gives true and only 0 gives false.
                    boolean flag = 0 != data.readInt();
                    result = this.setUserImprovementState(flag);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Statistics Proxy class.
         */
        private static class StatisticsProxy implements IStatisticsInterface {
            private IBinder remote;

            /**
             * Constructor with remote IBinder instance.
             */
            StatisticsProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean getUserImprovementState() throws RemoteException {
                // Pooled parcels are recycled in the finally block even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(Stub.TRANSCATION_GetUserImprovementState, data, reply, 0);
                    // Rethrows any exception the server wrote, which is why the stub writes the
                    // no-exception header before the result.
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setUserImprovementState(boolean state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The argument follows the token, matching the stub's readInt after
                    // enforceInterface.
                    data.writeInt(state ? 1 : 0);
                    // Flags of 0 make this a blocking call that waits for the reply.
                    remote.transact(Stub.TRANSCATION_SetUserImprovementState, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
