// Stand-in for the GUID generator of the messaging maker's utility library (not available);
// only the members the app calls.
package com.feinno.util;

import java.util.UUID;

public class GuidGenerator {
    private static final GuidGenerator instance = new GuidGenerator();

    public static GuidGenerator getInstance() {
        return instance;
    }

    public String newGuid() {
        return UUID.randomUUID().toString();
    }
}
