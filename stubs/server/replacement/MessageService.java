// Part of the replacement server (stand-in for the messaging servers).
package replacement;

final class MessageService {
    private final ReplacementServer server;

    MessageService(ReplacementServer server) {
        this.server = server;
    }
}
