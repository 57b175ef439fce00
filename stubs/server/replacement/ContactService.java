// Part of the replacement server (stand-in for the messaging servers).
package replacement;

final class ContactService {
    private final ReplacementServer server;

    ContactService(ReplacementServer server) {
        this.server = server;
    }
}
