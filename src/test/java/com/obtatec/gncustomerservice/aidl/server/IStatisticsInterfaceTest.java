package com.obtatec.gncustomerservice.aidl.server;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The consent state travels through the Proxy and the Stub's onTransact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IStatisticsInterfaceTest {

    /**
     * Stores the last state set, and the setter always answers true.
     */
    static class Service extends IStatisticsInterface.Stub {
        boolean state;

        @Override
        public boolean setUserImprovementState(boolean state) {
            this.state = state;
            return true;
        }

        @Override
        public boolean getUserImprovementState() {
            return state;
        }
    }

    @Test
    public void proxyGetsAndSetsStateAcrossTheBinder() throws Exception {
        final Service service = new Service();
        // A binder of another process: no local interface, so asInterface builds a proxy.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws android.os.RemoteException {
                // Every call goes through Stub.onTransact, so both the parceling and the
                // unparceling are exercised.
                return service.onTransact(code, data, reply, flags);
            }
        };
        IStatisticsInterface proxy = IStatisticsInterface.Stub.asInterface(remote);
        assertNotSame(service, proxy);
        // The proxy wraps the remote binder and hands back that same binder.
        assertSame(remote, proxy.asBinder());

        assertFalse(proxy.getUserImprovementState());
        assertTrue(proxy.setUserImprovementState(true));
        assertTrue(service.state);
        assertTrue(proxy.getUserImprovementState());
        assertTrue(proxy.setUserImprovementState(false));
        assertFalse(proxy.getUserImprovementState());

        // A Stub is a local interface, so asInterface returns it itself instead of a proxy.
        assertSame(service, IStatisticsInterface.Stub.asInterface(service));
    }
}
