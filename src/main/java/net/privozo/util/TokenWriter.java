/*
 * Callback given each literal text chunk and then the token name that follows it.
 */
package net.privozo.util;

public interface TokenWriter {
    void writeToken(String nonToken, String tokenName) throws TokenWriteException;
}
