package net.privozo.time;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.privozo.data.UnsupportedDateFormatException;

/**
 * Parses dates and times written as "yyyy-MM-dd" or "dd-MM-yyyy" ('/' or '.' may stand for '-'),
 * each optionally followed by a time "HH:mm[:ss[.fraction]]" after a space or 'T'; the fraction is
 * dropped. Parsing uses the default time zone.
 */
public class DateUtil
   {
   public static final TimeZone TIMEZONE_GMT = TimeZone.getTimeZone("GMT");

   private static final Pattern YMD = Pattern.compile("(\\d{4})([-/.])(\\d{1,2})\\2(\\d{1,2})");
   private static final Pattern DMY = Pattern.compile("(\\d{1,2})([-/.])(\\d{1,2})\\2(\\d{4})");
   private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2})(?:\\.\\d+)?)?");

   private DateUtil()
      {
      }

   /**
    * @return {hours, minutes} or {hours, minutes, seconds} for text such as "9:05" or "09:05:30",
    * or null if the text is not a time of day
    */
   public static int[] parseTime(String s)
      {
      Matcher m = s == null ? null : TIME.matcher(s.trim());
      if (m == null || ! m.matches())
         {return null;}
      int[] time = m.group(3) == null ? new int[2] : new int[3];
      for (int i = 0; i < time.length; i++)
         {time[i] = Integer.parseInt(m.group(i + 1));}
      if (time[0] > 23 || time[1] > 59 || (time.length > 2 && time[2] > 59))
         {return null;}
      return time;
      }

   /**
    * Parses a date, with or without a time (as FieldGetter writes java.util.Date values).
    *
    * @return the date, or null if the text is not a valid date
    */
   public static Date parseDate(String s)
      {
      try
         {return parse(s, false, true);}
      catch (UnsupportedDateFormatException e)
         {return null;}
      }

   /**
    * Parses a date without a time.
    *
    * @param lenient if true, out-of-range days and months roll over (31-04-2020 is 1 May 2020)
    * @throws PossibleUSADateFormatException for a day-first date whose month is over 12 while its
    * day is not, such as 12-25-2020
    */
   public static Date parseDate(String s, boolean lenient) throws UnsupportedDateFormatException
      {
      return parse(s, lenient, false);
      }

   /** Parses a date with an optional time; strict about out-of-range fields. */
   public static Date parseDateAndTime(String s) throws UnsupportedDateFormatException
      {
      return parse(s, false, true);
      }

   /**
    * Parses a date with an optional time.
    *
    * @see #parseDate(String, boolean)
    */
   public static Date parseDateAndTime(String s, boolean lenient) throws UnsupportedDateFormatException
      {
      return parse(s, lenient, true);
      }

   private static Date parse(String s, boolean lenient, boolean allowTime) throws UnsupportedDateFormatException
      {
      String text = s == null ? "" : s.trim();
      int sep = text.indexOf(' ') >= 0 ? text.indexOf(' ') : text.indexOf('T');
      String datePart = sep < 0 ? text : text.substring(0, sep);
      int[] time = sep < 0 ? new int[] {0, 0} : allowTime ? parseTime(text.substring(sep + 1)) : null;
      int y, mon, d;
      Matcher m;
      if ((m = YMD.matcher(datePart)).matches())
         {
         y = Integer.parseInt(m.group(1));
         mon = Integer.parseInt(m.group(3));
         d = Integer.parseInt(m.group(4));
         }
      else if ((m = DMY.matcher(datePart)).matches())
         {
         d = Integer.parseInt(m.group(1));
         mon = Integer.parseInt(m.group(3));
         y = Integer.parseInt(m.group(4));
         if (mon > 12 && d <= 12)
            {throw new PossibleUSADateFormatException("Invalid date", s, "dd-MM-yyyy");}
         }
      else
         {throw new UnsupportedDateFormatException("Invalid date", null, s);}
      if (time == null)
         {throw new UnsupportedDateFormatException("Invalid time", null, s);}
      Calendar c = Calendar.getInstance();
      c.clear();
      c.setLenient(lenient);
      c.set(y, mon - 1, d, time[0], time[1], time.length > 2 ? time[2] : 0);
      try
         {return c.getTime();}
      catch (IllegalArgumentException e)
         {throw new UnsupportedDateFormatException("Invalid date", null, s);}
      }

   /** @return true for java.util.Date and its subclasses (java.sql.Date, Time, Timestamp) */
   public static boolean isDateValueType(Class<?> type)
      {
      return Date.class.isAssignableFrom(type);
      }

   /**
    * @return "yyyy-MM-dd" for java.sql.Date, "HH:mm:ss" for java.sql.Time, else
    * "yyyy-MM-dd HH:mm:ss"
    */
   public static String getDateFormatString(Class<?> type)
      {
      if (java.sql.Date.class.isAssignableFrom(type))
         {return "yyyy-MM-dd";}
      if (java.sql.Time.class.isAssignableFrom(type))
         {return "HH:mm:ss";}
      return "yyyy-MM-dd HH:mm:ss";
      }
   }
