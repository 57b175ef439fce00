/*
 * A checked exception that carries only a message string.
 */
package cn.com.bellarex.protobuf;

public class McpParseException extends Exception {

    public McpParseException(String message) {
        super(message);
    }
}
