/*
 * Reports a date string the parent format exception rejects, adding to its message a hint that the
 * string may use USA ordering.
 */
package net.privozo.time;

import net.privozo.data.UnsupportedDateFormatException;

public class PossibleUSADateFormatException extends UnsupportedDateFormatException
   {

   public PossibleUSADateFormatException(String message, String s, String expectedFormat)
      {
      // The parent receives expectedFormat before s, the reverse of this constructor's parameter
      // order.
      super(message, expectedFormat, s);
      }
   
   @Override
   public String getMessage()
      {
      return super.getMessage() + " - Possible USA date format";
      }

   }
