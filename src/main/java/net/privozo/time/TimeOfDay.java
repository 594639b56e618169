package net.privozo.time;

/**
 * For representing shift types and the like, ordered by start and end time, with a name.
 *
 */
public class TimeOfDay implements Comparable<TimeOfDay>
   {
   /**
    * Only the end text is kept; the start text survives only inside describeHours.
    */
   public final String name;
   public final String endHHMM;
   public final String describeHours;
   public final String fgCssColor;
   public final String bgCssColor;
   public final int startHHMM_minutes;
   public final int endHHMM_minutes;

   /**
    * @param startHHMM   Shift start time in "H:mm" form
    * @param endHHMM   Shift end time in "H:mm" form
    * @param name    "Day", "Evening", "Night" or "Shift 1", etc.
    * @param fgCssColor  color for foreground text
    * @param bgCssColor  color for a background
    */
   public TimeOfDay(String startHHMM, String endHHMM, 
         int startHHMM_minutes, int endHHMM_minutes, 
         String name, String fgCssColor, String bgCssColor)
      {
      // An end of "24:00" is shown as "23:59", so 22:00 to 24:00 reads "22:00-23:59". The stored
      // endHHMM keeps "24:00".
      if ("24:00".equals(endHHMM))
         {
         this.describeHours = startHHMM + "-23:59";
         }
      else
         {
         this.describeHours = startHHMM + "-" + endHHMM;
         }
      
      this.endHHMM = endHHMM;
      this.startHHMM_minutes = startHHMM_minutes;
      this.endHHMM_minutes = endHHMM_minutes;
      this.name = name;
      this.fgCssColor = fgCssColor;
      this.bgCssColor = bgCssColor;
      }

   @Override
   /**
    * @return the name
    */
   public String toString()
      {
      return name;
      }
   
   /* (non-Javadoc)
    * @see java.lang.Comparable#compareTo(java.lang.Object)
    */
   @Override
   public int compareTo(TimeOfDay o)
      {
      // Orders by start minutes, then by end minutes. Name and colours play no part, so shifts
      // with equal hours compare as 0.
      int cmp = this.startHHMM_minutes - o.startHHMM_minutes;
      if (cmp == 0)
         {
         cmp = this.endHHMM_minutes - o.endHHMM_minutes;
         }
      // Reduces the difference to -1, 0 or 1.
      return (cmp == 0 ) ? 0 : (cmp < 0 ? -1 : 1);
      }

   }
