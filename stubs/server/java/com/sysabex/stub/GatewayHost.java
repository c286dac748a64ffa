// What the sign-in gateway's client finds on a device but not in this host; the tests and the start call prepare().
package com.sysabex.stub;

public class GatewayHost {
    /**
     * Installs the key store stand-in, and has Retrofit hand its callbacks to the main thread, as it does on
     * Android's VM; to take effect, this must run before the app's first gateway call.
     */
    public static void prepare() {
        AndroidKeyStoreStandIn.install();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
