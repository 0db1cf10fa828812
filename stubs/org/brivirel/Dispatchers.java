// Stand-in for the hybrid runtime's dispatcher holder (org.brivirel, engine side): keeps the pay
// dispatcher the host app sets.
package org.brivirel;

import org.brivirel.hook.alipay.AliPayDispatcher;

public class Dispatchers {
    private static volatile AliPayDispatcher payDispatcher;

    public static void setPayDispatcher(AliPayDispatcher dispatcher) {
        payDispatcher = dispatcher;
    }

    public static AliPayDispatcher getPayDispatcher() {
        return payDispatcher;
    }
}
