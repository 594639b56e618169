package net.privozo.db.batch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.privozo.db.CharCodeLookup;

/**
 * Is a particular entry active or inactive?
 */
public class ActiveStatus implements Comparable<ActiveStatus>, CharCodeLookup
{
  /**
   * Both maps must be declared before the constants below. Each constructor registers itself here,
   * and static fields initialise in textual order, so moving the maps down would leave them null
   * during construction.
   */
  private static final Map<Character, ActiveStatus> codeLookup = new HashMap<Character, ActiveStatus>();
  private static final Map<String, ActiveStatus> nameLookup  = new HashMap<String, ActiveStatus>();
  
  public static final ActiveStatus CREATED = new ActiveStatus('C', "created", 0);
  public static final ActiveStatus ACTIVE = new ActiveStatus('A', "active",1);
  public static final ActiveStatus INACTIVE = new ActiveStatus('I', "inactive",2);
  public static final ActiveStatus ERROR = new ActiveStatus('E', "error",3);
  public static final ActiveStatus DELETED = new ActiveStatus('D', "deleted",4);
  /**
   * Must stay after the last constant so that every instance is registered. HashMap order is
   * arbitrary, so the static block sorts ALL by sortOrder: CREATED, ACTIVE, INACTIVE, ERROR,
   * DELETED.
   */
  public final static ActiveStatus[] ALL = codeLookup.values().toArray(new ActiveStatus[codeLookup.size()]);
  static { Arrays.sort(ALL); }
  
  /**
   * Returns null for an unregistered code.
   */
  public static ActiveStatus lookupByCode(Character code ) {
    return codeLookup.get(code);
  }
  
  public static ActiveStatus lookupByName(String name ) {
    return nameLookup.get(name);
  }

  private final Character code;
  private final String name;
  private final int sortOrder;
  /**
   * Instances exist only through the constants, each with a distinct code and name. A duplicate
   * throws and fails class initialisation.
   */
  private ActiveStatus(Character code, String name, int sortOrder) {
    this.code = code;
    this.name = name;
    this.sortOrder = sortOrder;
    if ( codeLookup.containsKey(this.code) ) {
      // toString() returns name, which is already assigned at this point.
      throw new RuntimeException("Duplicate " + toString() + " already in use for " + codeLookup.get(this.code).toString());
    }
    if ( nameLookup.containsKey(this.name) ) {
      throw new RuntimeException("Duplicate " + toString() + " already in use for " + nameLookup.get(this.name).toString());
    }
    codeLookup.put(this.code, this);
    nameLookup.put(this.name, this);
  }
  
  /* (non-Javadoc)
   * @see net.privozo.db.CharCodeLookup#getCharCode()
   */
  @Override
  public Character getCharCode() {
    return code ;
  }
  
  /**
   * Return whether or not this object represents an active status.
   * 
   * @return true if this object is ACTIVE, false otherwise. (All other values are
   * considered inactive)
   */
  public boolean isActive() {
    // Identity comparison is valid because each logical value has exactly one instance.
    return ACTIVE == this ;
  }

  /**
   * Hashing on the unique code stays consistent with the identity-based equals.
   */
  @Override
  public int hashCode() {
    return code.hashCode();
  }
  
  /**
   * Do these two objects represent the same value?. As we limit how this class is instantiated
   * only one object of this type exists for any logical value. Therefore we simply perform an
   * object reference equality check on this instance's and the other object's reference
   * 
   * @param other The other ActiveStatus to compare with this instance
   * @return true if they are the same, false otherwise
   */
  @Override
  public boolean equals(Object other) {
    return other == this ;
  }

  /**
   * Compare this object to another ActiveStatus
   * 
   * @param other ActiveStatus to compare to this one
   * @return 0 if this is equal to the other, less than zero if "this" occurs before "other",
   *         greater than zero otherwise
   */
  @Override
  public int compareTo(ActiveStatus other)
  {
    // Subtraction cannot overflow while sortOrder stays within 0..4.
    return sortOrder - other.sortOrder;
  }

  public String getName()
  {
    return name;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return name;
  }
  
}
