/*
 * Wraps the parsed greeting list for handing to the UI, and keeps the list as given rather than
 * copying it.
 */
package cn.com.bellarex.parse.xml;

import java.io.Serializable;
import java.util.List;

/**
 * The home screen greetings read by {@link XmlConfigReader#parseGreetings()}. It travels to the UI
 * as a Serializable intent extra.
 */
public class GreetingConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Must hold a Serializable list implementation for the config to serialize.
     */
    private final List<String> greetings;

    GreetingConfig(List<String> greetings) {
        this.greetings = greetings;
    }

    /** True when the reply held no greeting text. */
    public boolean isEmpty() {
        return greetings.isEmpty();
    }
}
