/*
 * A predicate over FieldSetter, plus stock filters that accept setters flagged first-item-only,
 * ignore-on-build, or either one.
 */
package net.privozo.reflect;

public interface FieldSetterFilter
{
  boolean accept(FieldSetter setter);
   
  public static class Util {
    public static FieldSetterFilter FIRST_ITEM_ONLY_FILTER = new FieldSetterFilter() {
      public boolean accept(FieldSetter setter) {
        return setter.isFirstItemOnly();
      }
    };

    public static FieldSetterFilter IGNORE_ON_BUILD_FILTER = new FieldSetterFilter() {
      public boolean accept(FieldSetter setter) {
        return setter.isIgnoreOnBuild();
      }
    };

    /**
     * Accepts a setter when either of its two flags is set.
     */
    public static FieldSetterFilter IGNORE_ON_BUILD__R_FIRST_ITEM_ONLY_FILTER = new FieldSetterFilter() {
      public boolean accept(FieldSetter setter) {
        return setter.isFirstItemOnly() || setter.isIgnoreOnBuild();
      }
    };
  }
}
