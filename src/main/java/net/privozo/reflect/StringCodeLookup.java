/*
 * Implemented by types that FieldSetter resolves from text through their public static
 * lookupByString(String).
 */
package net.privozo.reflect;

public interface StringCodeLookup
{
  String getStringValue();
}
