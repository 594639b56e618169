package net.privozo.util;

import java.util.Arrays;

/** Helpers to switch on debugging for some users only. */
public class DebugUtil {

    private DebugUtil() {
    }

    /**
     * @param propertyName a system property holding user names separated by commas or spaces
     * @return true when the property lists the value of user.name
     */
    public static boolean isUsernamePresentInProperty(String propertyName) {
        try {
            String names = System.getProperty(propertyName);
            String user = System.getProperty("user.name");
            return names != null && user != null && Arrays.asList(names.trim().split("[,\\s]+")).contains(user);
        } catch (SecurityException e) {
            return false;
        }
    }
}
