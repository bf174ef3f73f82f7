/*
 * Static checks that throw PurposefulBaseException when they fail, with the caller's message or a
 * default one. notNull hands back its argument so it can be used inline, and isNull and
 * canNeverHappen put the value or text passed to them into their message.
 */
package edu.melnovex.cs.purposeful.common.assertion;

/**
 * Checks that throw a {@link PurposefulBaseException} when they fail.
 */
public final class Assert {

    private static final String DEFAULT_MESSAGE = "Assertion failed.";

    /**
     * No instances; only the static methods are used.
     */
    private Assert() {
    }

    public static void isTrue(boolean condition) {
        isTrue(condition, DEFAULT_MESSAGE);
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new PurposefulBaseException(message);
        }
    }

    public static void isFalse(boolean condition) {
        isFalse(condition, DEFAULT_MESSAGE);
    }

    public static void isFalse(boolean condition, String message) {
        if (condition) {
            throw new PurposefulBaseException(message);
        }
    }

    /**
     * Returns its argument, so the check can stand inside an expression.
     */
    public static <T> T notNull(T object) {
        // Uses a fixed message when the caller gives none.
        return notNull(object, "Object must not be null.");
    }

    public static <T> T notNull(T object, String message) {
        if (object == null) {
            throw new PurposefulBaseException(message);
        }
        return object;
    }

    public static void isNull(Object object) {
        if (object != null) {
            // The offending object is appended through StringBuilder, so its toString appears in
            // the message.
            throw new PurposefulBaseException(new StringBuilder("Object must be null: ").append(object).toString());
        }
    }

    /**
     * Always throws.
     */
    public static void canNeverHappen(String message) {
        throw new PurposefulBaseException(new StringBuilder("Can never happen: ").append(message).toString());
    }

}
