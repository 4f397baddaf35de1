// Stand-in for the publisher's SDK, which is not part of this code: whether the app is in the
// app store's review period is the system property jysdk.audit.
package com.jygame.sdk;

public class JYSDK {
    public static boolean isAudit() {
        return Boolean.getBoolean("jysdk.audit");
    }
}
