/*
 * Test helpers that set, in the replacement server's account service, the parameters and the
 * newest client version it hands out in the navigation config.
 */
package replacement;

/** What tests in other packages set in the navigation config the replacement server hands out. */
public final class Navigation {
    private Navigation() {
    }

    /** A key of the config's "parameters" section, as the navigation service would configure it. */
    public static void setParameter(ReplacementServer server, String key, String value) {
        // Replaces any value already set under the same key.
        server.accountService.parameters.put(key, value);
    }

    /** The client version the navigation service names as the newest. */
    public static void setHighestVersion(ReplacementServer server, String version) {
        server.accountService.highestVersion = version;
    }
}
