package net.privozo.time;

import java.util.regex.Pattern;

/**
 * A Duration is a number of seconds
 * 
 * 
 */
public class Duration extends Number implements Comparable<Duration>
   {
   /**
    * Whole seconds. No range is enforced, and minus() can produce a negative value.
    */
   private int seconds;

   /**
    * Create a duration with an initial value of zero
    */
   public Duration()
      {
      seconds = 0;
      }

   /**
    * Create a duration with the given number of seconds
    */
   public Duration(int seconds)
      {
      this.seconds = seconds;
      }

   /**
    * Create a duration from a string of the form {@code hours:minutes:seconds}, {@code minutes:seconds} or {@code seconds}
    */
   public Duration(String s) throws DurationFormatException
      {
      this(s,false);
      }
   
   /**
    * Create a duration from a string of the form {@code hours:minutes:seconds}, {@code minutes:seconds} or {@code seconds}
    * @param s
    * @param requireMinutes if true, a string of just seconds is rejected
    * @throws DurationFormatException
    */
   public Duration(String s, boolean requireMinutes) throws DurationFormatException
      {
      // Null and empty input are rejected before the pattern check, so the message names that
      // case.
      if (s == null || s.isEmpty())
         {throw new DurationFormatException("null or empty string");}
      // Digits only, with no sign or spaces and at most two colons, so the split below yields one
      // to three non-empty parts.
      if (! Pattern.matches("^((\\d+:)?\\d+:)?\\d+$", s))
         {throw new DurationFormatException("invalid duration '"+s+"'");}
      try
         {
         // No field is limited to 0-59: "1:75" gives 135 seconds, and "1:02:03" gives
         // (1*60+2)*60+3 = 3723.
         String[] parts = s.split(":",3);
         switch(parts.length)
            {
            case 1: // seconds only
               // Thrown inside the try, but it is not a NumberFormatException, so it passes
               // through the catch unchanged.
               if (requireMinutes) {throw new DurationFormatException("invalid duration '"+s+"'");}
               // A digit string too long for an int makes parseInt throw, and the catch turns that
               // into a DurationFormatException.
               seconds = Integer.parseInt(parts[0]);
               break;
            case 2: // minute:seconds
               seconds = Integer.parseInt(parts[0])*60 + Integer.parseInt(parts[1]);
               break;
            case 3:  // hour:minutes:seconds
               seconds = (Integer.parseInt(parts[0])*60 + Integer.parseInt(parts[1]))*60 + Integer.parseInt(parts[2]);
               break;
            }
         }
      catch (NumberFormatException e)
         {throw new DurationFormatException(e.getMessage());}
      }
   
   /**
    * Return the number of seconds in the duration
    */
   public int getSeconds()
      {
      return seconds;
      }
   /**
    * {@inheritDoc}
    * 
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   public boolean equals(final Object obj)
      {
      if (this == obj)
         return true;
      if (!(obj instanceof Duration))
         {
         return false;
         }
      final Duration other = (Duration) obj;
      // equals and hashCode both use only the seconds, so they stay consistent.
      return seconds == other.seconds;
      }

   /**
    * {@inheritDoc}
    * 
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
      {
      return seconds;
      }

   /**
    * returns the duration formatted as {@code m:ss} (if the duration is less than an hour) or {@code h:mm:ss} (if the duration is
    * at least an hour).
    *
    */
   @Override
   public String toString()
      {
      // 3723 gives "1:02:03" and 90 gives "1:30"; minutes are not zero-padded when under an hour.
      int secs = seconds % 60;
      int minutes = seconds / 60;
      int hours = minutes / 60;
      minutes = minutes % 60;
      return hours <= 0 ? String.format("%d:%02d", minutes, secs) : String.format("%d:%02d:%02d", hours, minutes, secs);
      }

   /**
    * {@inheritDoc}
    * 
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   @Override
   public int compareTo(Duration o)
      {
      // Compares rather than subtracts, so extreme values cannot overflow into the wrong sign.
      if (seconds < o.seconds)
         {
         return -1;
         }
      if (seconds > o.seconds)
         {
         return 1;
         }
      return 0;
      }

   @Override
   public double doubleValue()
      {
      return seconds;
      }

   @Override
   public float floatValue()
      {
      return seconds;
      }

   @Override
   public int intValue()
      {
      return seconds;
      }

   @Override
   public long longValue()
      {
      return seconds;
      }
   
   public Duration minus(Duration d)
      {
      // Returns a new Duration; neither operand is changed.
      return new Duration(seconds - d.seconds);
      }
   public Duration plus(Duration d)
      {
      return new Duration(seconds + d.seconds);
      }
  
   }
