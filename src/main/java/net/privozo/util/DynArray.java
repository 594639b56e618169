/*
 * Holds one row of text fields in a growable array and reads them back as text, integers, doubles,
 * times or dates. Writes go through store, which grows the array on demand; all typed getters read
 * through getString, so they share its negative-index and out-of-range rules. Time and date
 * parsing is handed to DateUtil, and a parse that yields nothing becomes an
 * UnsupportedDateFormatException.
 */
package net.privozo.util;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import net.privozo.data.DataException;
import net.privozo.data.UnsupportedDateFormatException;
import net.privozo.time.DateUtil;

public class DynArray implements SafeStringArray {

    /**
     * Shared zero-length array so rows built without fields need no allocation.
     */
    private static final String[] NO_DATA = new String[0];

    private String[] fields;

    public DynArray() {
        this((String[]) null);
    }

    public DynArray(String... fields) {
        // A passed array is kept as is, so later store calls within its length write into the
        // caller's array.
        this.fields = (fields == null) ? NO_DATA : fields;
    }

    /* Joins all fields with the delimiter; null fields become empty text. */
    public String asString(String delim) {
        StringBuilder result = new StringBuilder();
        String curDelim = "";
        for (String s : fields) {
            result.append(curDelim);
            if (s != null) {
                result.append(s);
            }
            curDelim = delim;
        }
        return result.toString();
    }

    @Override
    public int getColumnCount() {
        return this.fields.length;
    }

    /* An index of -1 appends; larger indexes grow the array as needed. */
    public void store(int columnIndex, String data) {
        int index = columnIndex;

        if (index < 0) {
            if (index != -1) {
                throw new IndexOutOfBoundsException("Can't use index=" + columnIndex + " in DynArray");
            }
            index = this.fields.length;
        }
        if (index >= this.fields.length) {
            // Slots between the old end and the new index are left null: with two fields, store(4,
            // "x") gives length 5 with slots 2 and 3 null.
            this.fields = Arrays.copyOf(this.fields, index + 1);
        }
        this.fields[index] = (data == null) ? "" : data;
    }

    /* Negative indexes count from the end; out of range gives "". */
    @Override
    public String getString(int columnIndex) {
        int index = columnIndex;

        if (index < 0) {
            index = this.fields.length + index;
        }
        if ((index >= 0) && (index < this.fields.length)) {
            return this.fields[index];
        }
        return "";
    }

    @Override
    public Integer getInteger(int columnIndex) throws DataException, NumberFormatException {
        // An empty or out-of-range column gives "" here, so this throws NumberFormatException
        // rather than returning null.
        return new Integer(this.getString(columnIndex));
    }

    @Override
    public Timestamp getTime(int columnIndex)
            throws UnsupportedDateFormatException, DataException {

        String data = this.getString(columnIndex);
        // getString can return null for slots left empty when store grew the array.
        if (data == null) {
            return null;
        }
        data = data.trim();
        if (data.length() <= 0) {
            return null;
        }

        int[] time = DateUtil.parseTime(data);
        if (time == null) {
            throw new UnsupportedDateFormatException(data);
        }

        Calendar c = Calendar.getInstance();
        // Starting from millisecond zero keeps the day part at the epoch day in the default time
        // zone, so only the clock time carries meaning.
        c.setTimeInMillis(0l);
        c.set(Calendar.HOUR_OF_DAY, time[0]);
        c.set(Calendar.MINUTE, time[1]);
        // Seconds default to 0 when the parsed array holds only hour and minute.
        c.set(Calendar.SECOND, (time.length > 2) ? time[2] : 0);

        return new Timestamp(c.getTimeInMillis());
    }

    @Override
    public Date getDate(int columnIndex)
            throws UnsupportedDateFormatException, DataException {
        return this.getDate(columnIndex, false);
    }

    @Override
    public Date getDate(int columnIndex, boolean lenient)
            throws UnsupportedDateFormatException, DataException {

        String data = this.getString(columnIndex);
        Date retVal;
        if (data == null) {
            return null;
        }
        data = data.trim();
        if (data.length() <= 0) {
            return null;
        }
        retVal = DateUtil.parseDateAndTime(data, lenient);
        if (retVal == null) {
            throw new UnsupportedDateFormatException(data);
        }
        return retVal;
    }

    @Override
    public Double getDouble(int columnIndex)
            throws NumberFormatException, DataException {
        String data = this.getString(columnIndex);
        // Blank text is not trimmed here, so a value of only spaces throws NumberFormatException.
        return ((data == null) || (data.length() <= 0)) ? null : new Double(data);
    }

    @Override
    public Iterator<String> iterator() {
        // The list is backed by the current array, so remove is unsupported and an iterator taken
        // before a growing store keeps reading the old array.
        return Arrays.asList(this.fields).iterator();
    }
}
