package com.eltenix.push.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A push message made from its payload. Keys: "id" (the notification's system id), "title",
 * "text", "icon" (a drawable name), "channel" and "hidden" ("true" for a message that is not shown).
 * It travels in the click intent, so it is Serializable.
 */
public class PushMessage implements Serializable {

    /**
     * Fixed so a message serialized into a click intent can still be read after compatible class
     * changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Declared as HashMap rather than Map so the field is always a Serializable type.
     */
    private HashMap<String, String> payload;

    public PushMessage(HashMap<String, String> payload) {
        // The map is kept, not copied, so later changes to it show in this message.
        this.payload = payload;
    }

    /**
     * A missing or non-numeric id gives 0.
     */
    public int getSystemId() {
        try {
            // Integer.parseInt(null) also throws NumberFormatException. So a missing id, "12a", or
            // a value above Integer.MAX_VALUE all give 0.
            return Integer.parseInt(payload.get("id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isHidden() {
        // Only "true" in any letter case makes the message hidden. A missing key, "1" or "yes" do
        // not.
        return Boolean.parseBoolean(payload.get("hidden"));
    }

    /**
     * These getters return null when the payload lacks the key.
     */
    public String getChannel() {
        return payload.get("channel");
    }

    public String getTitle() {
        return payload.get("title");
    }

    public String getText() {
        return payload.get("text");
    }

    public String getIcon() {
        return payload.get("icon");
    }

    @Override
    public String toString() {
        return payload.toString();
    }
}
