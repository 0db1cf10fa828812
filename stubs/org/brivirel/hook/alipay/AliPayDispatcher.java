// Stand-in for the hybrid runtime's AliPay hook (org.brivirel.hook.alipay, engine side): a plain
// object with a shared instance; no pay behaviour.
package org.brivirel.hook.alipay;

public class AliPayDispatcher {
    private static final AliPayDispatcher INSTANCE = new AliPayDispatcher();

    public AliPayDispatcher() {
    }

    public static AliPayDispatcher getInstance() {
        return INSTANCE;
    }
}
