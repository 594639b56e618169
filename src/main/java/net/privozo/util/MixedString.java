package net.privozo.util;

/**
 * A text value whose case and content are kept exactly as read; stored as its toString.
 */
public final class MixedString {
    private final String value;

    private MixedString(String value) {
        this.value = value;
    }

    /** @return the MixedString for the text, or null for null */
    public static MixedString create(String value) {
        return value == null ? null : new MixedString(value);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MixedString && value.equals(((MixedString) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
