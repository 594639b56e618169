package net.privozo.time;

/**
 * Indicates a problem in parsing a Duration string.
 * 
 *
 */
public class DurationFormatException extends IllegalArgumentException
   {

   /** {@inheritDoc} */
   public DurationFormatException(String message)
      {
      // Unchecked, being an IllegalArgumentException, so callers need not declare it.
      super(message);
      }
   }
