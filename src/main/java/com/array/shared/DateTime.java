/*
 * Represents a date and time as a single julian number with a fraction, held in m_fJD, and
 * converts between that number and six integer fields indexed YEAR through SECOND. Every
 * constructor, set and add end in setJD, which enforces the overall range; set first checks each
 * field on its own. toJD and toInts are the two conversion directions, and isValid and
 * getLastDayOfMonth depend on a round trip through both. Text comes in through parse on a
 * Tokenizer and goes out through toString and the printDate methods, which write a sign or space
 * before a four-digit year.
 */
package com.array.shared;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DateTime
{
    /**
     * Indexes into the six-element field arrays used by get, set, parse, toInts and printDate;
     * NUMFIELDS is their length.
     */
    public static final int YEAR         = 0;
    public static final int MONTH        = 1;
    public static final int DAY_OF_MONTH = 2;
    public static final int HOUR_OF_DAY  = 3;
    public static final int MINUTE       = 4;
    public static final int SECOND       = 5;
    public static final int NUMFIELDS    = 6;

    /**
     * Field arrays in YEAR..SECOND order. The earliest is the moment toJD maps to 0: for
     * -4713-11-24 12:00:00 the day and year terms sum to -1721119, which the constant 1721119
     * cancels.
     */
    public static int[] MIN_DATE = { -4713, 11, 24, 12, 0,  0 };
    public static int[] MAX_DATE = {  9999, 12, 31, 23, 59, 59 };

    /**
     * Bounds checked by setJD; MIN_JDATE matches MIN_DATE as traced above.
     */
    public static final double MIN_JDATE =           0;
    public static final double MAX_JDATE = 5373484.5;

    /**
     * Shared formatters for printDate: g_Nf4 pads the year to at least four digits without
     * grouping, g_Nf2 pads the other fields to two digits.
     */
    private static NumberFormat g_Nf4 = NumberFormat.getInstance();
    private static NumberFormat g_Nf2 = NumberFormat.getInstance();
    static { g_Nf4.setGroupingUsed(false); g_Nf4.setMinimumIntegerDigits(4); g_Nf2.setMinimumIntegerDigits(2); }

    public DateTime()
    {
        // Uses now(), which reads UTC fields, whereas the millisecond constructor reads fields in
        // the default time zone.
        this(now());
    }
    
    public DateTime(double jd)
    {
        setJD(jd);
    }
    
    public DateTime(int year, int month, int day, int hour, int minute, int second)
    {
        set(year, month, day, hour, minute, second);
    }
    
    public DateTime(int[] dt)
    {
        set(dt);
    }
    
    public DateTime(long millis)
    {
        // Calendar.getInstance() uses the default time zone, so the stored number holds local
        // wall-clock fields; Calendar months are zero-based, hence the +1.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        set(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /**
     * Takes the fields as seen in the calendar's own time zone and drops milliseconds.
     */
    public DateTime(Calendar c)
    {
        set(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
    
    public DateTime(String strDate)
    {
        this(new Tokenizer(strDate));
    }
    
    public DateTime(Tokenizer tok)
    {
        // Defaults for fields parse does not reach: if only the year is read, the result is
        // January 1 of that year at 00:00:00.
        int[] def = { 0, 1, 1, 0, 0, 0 };
        set(parse(tok, def));
    }
    
    // Token codes: 3 = number, 12 = date separator, 6 = time separator
    public static int[] parse(Tokenizer tok, int[] buf)
    {
        // Reads YEAR, then -MONTH-DAY, then HOUR, :MINUTE and :SECOND, stopping at the first token
        // that does not fit. Fields not reached keep their value in buf, so the caller's array
        // supplies defaults and a null buf leaves them 0. The tokenizer must already sit on the
        // year and is left on the token that ended the match.
        if (buf == null) buf = new int[NUMFIELDS];
        // Plus/minus reporting is off while the year is read, then switched on so the separators
        // between date fields can be tested as TOK_MINUS; the caller's setting is restored before
        // returning.
        boolean bOldPm = tok.setReturnPlusMinus(false);
        
        if (tok.currentToken() == Tokenizer.TOK_NUMBER)
        {
            buf[YEAR] = tok.getInt();
            tok.setReturnPlusMinus(true);
            if (tok.nextToken() == Tokenizer.TOK_MINUS && tok.nextToken() == Tokenizer.TOK_NUMBER)
            {
                buf[MONTH] = tok.getInt();
                if (tok.nextToken() == Tokenizer.TOK_MINUS && tok.nextToken() == Tokenizer.TOK_NUMBER)
                {
                    buf[DAY_OF_MONTH] = tok.getInt();
                    if (tok.nextToken() == Tokenizer.TOK_NUMBER)
                    {
                        buf[HOUR_OF_DAY] = tok.getInt();
                        if (tok.nextToken() == Tokenizer.TOK_COLON && tok.nextToken() == Tokenizer.TOK_NUMBER)
                        {
                            buf[MINUTE] = tok.getInt();
                            if (tok.nextToken() == Tokenizer.TOK_COLON && tok.nextToken() == Tokenizer.TOK_NUMBER)
                            {
                                buf[SECOND] = tok.getInt();
                                // Steps past the seconds, so a complete parse leaves the tokenizer
                                // on the token after the text it consumed.
                                tok.nextToken();
                            }
                        }
                    }
                }
            }
        }
        tok.setReturnPlusMinus(bOldPm);
        return buf;
    }
    
    public double getJD() 
    { 
        return m_fJD; 
    }
    
    public void setJD(double jd) 
    { 
        // Dbl.lt and Dbl.gt use a magnitude-scaled tolerance, so near MAX_JDATE an excess of up to
        // about 1.9e-9 of a day is still accepted.
        if (Dbl.lt(jd, MIN_JDATE)) throw new NumberFormatException( "Date is before -4713-11-24 12:00:00" );
        if (Dbl.gt(jd, MAX_JDATE)) throw new NumberFormatException( "Date is after 9999-12-31 23:59:59" );
        m_fJD = jd;
    }
    
    /**
     * A buffer that is null or shorter than NUMFIELDS is replaced by a new array, so callers must
     * use the returned array.
     */
    public int[] get(int[] buffer) 
    { 
        return toInts(m_fJD, buffer); 
    }
    
    /**
     * Validates each field before conversion, so nothing overflowing is folded as it is in add.
     * The day limit comes from getLastDayOfMonth, which makes February depend on the year, and
     * setJD then applies the overall julian range.
     */
    public void set(int year, int month, int day, int hour, int minute, int second) 
    {
        if (year   < -4713 || year   > 10000) throw new NumberFormatException( "Year ("   + year   +") is out of range [-4713;9999] for julian date");
        if (month  < 1     || month  > 12   ) throw new NumberFormatException( "Month ("  + month  +") is out of range [1;12] for julian date");
        int ldom = getLastDayOfMonth(year, month);
        if (day    < 1     || day    > ldom ) throw new NumberFormatException( "Day ("    + day    +") is out of range [1;"+ldom+"] for julian date");
        if (hour   < 0     || hour   > 23   ) throw new NumberFormatException( "Hour ("   + hour   +") is out of range [0;23] for julian date");
        if (minute < 0     || minute > 59   ) throw new NumberFormatException( "Minute (" + minute +") is out of range [0;59] for julian date");
        if (second < 0     || second > 59   ) throw new NumberFormatException( "Second (" + second +") is out of range [0;59] for julian date");
        setJD( toJD(year, month, day, hour, minute, second) );
    }
    
    /**
     * Expects at least NUMFIELDS entries in YEAR..SECOND order.
     */
    public void set(int[] dt) 
    { 
        set(dt[YEAR], dt[MONTH], dt[DAY_OF_MONTH], dt[HOUR_OF_DAY], dt[MINUTE], dt[SECOND]); 
    }
    
    /**
     * Components are added field by field; the month is carried into the year, and the rest goes
     * straight to toJD without validation, so overflow such as second 75 is folded into the julian day by the formula. No
     * check is made that the sum is in any field's usual range.
     */
    public void add(int years, int months, int days, int hours, int minutes, int seconds)
    {
        int[] dt = get(null);
        dt[YEAR       ] += years;
        dt[MONTH      ] += months;
        // Carries month overflow into the year with floor division so negatives work. Month 11
        // plus 3 is 14, giving one more year and month 2; month 1 minus 2 is -1, giving one year
        // less and month 11.
        dt[YEAR       ] += Math.floorDiv(dt[MONTH] - 1, 12);
        dt[MONTH      ] = Math.floorMod(dt[MONTH] - 1, 12) + 1;
        // Days are not clamped to the new month: adding one month to January 31 of a non-leap year
        // gives February 31, which toJD turns into March 3.
        dt[DAY_OF_MONTH] += days;
        dt[HOUR_OF_DAY] += hours;
        dt[MINUTE     ] += minutes;
        dt[SECOND     ] += seconds;
        // Goes through setJD, so the sum is still checked against MIN_JDATE and MAX_JDATE.
        setJD( toJD(dt[YEAR], dt[MONTH], dt[DAY_OF_MONTH], dt[HOUR_OF_DAY], dt[MINUTE], dt[SECOND]) );
    }
    
    public static int getLastDayOfMonth(int year, int month) 
    {
        switch (month) 
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
            {
                // Find the last day that survives a round trip through the julian date
                int[] dt = new int[NUMFIELDS]; dt[YEAR] = year; dt[MONTH] = month; dt[DAY_OF_MONTH] = 32;
                // Days 31 and 30 land in March and fail isValid; 29 survives only in Gregorian
                // leap years, so year 2000 yields 29 and 1900 yields 28.
                do { dt[DAY_OF_MONTH]--; } while ( !isValid( dt[YEAR], dt[MONTH], dt[DAY_OF_MONTH], dt[HOUR_OF_DAY], dt[MINUTE], dt[SECOND]) );
                return dt[DAY_OF_MONTH];
            }
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                // Any month outside 1 to 12, including 0, ends here.
                throw new NumberFormatException( "Month must be between 1 and 12, both included." );
        }
    }

    public boolean isAfter(double fDate)
    {
        // A plain comparison of julian numbers, without the tolerance Dbl applies in setJD.
        return getJD() > fDate;
    }

    public boolean isBefore(double fDate)
    {
        return getJD() < fDate;
    }

    @Override
    public String toString()
    {
        // Writes a sign or space, a four-digit year, then -MM-DD HH:MM:SS; julian day 2451545.0
        // prints as " 2000-01-01 12:00:00".
        int dt[] = get(null);
        StringBuffer b = new StringBuffer(20);
        if (dt[YEAR] < 0)
        {
            b.append("-");
            dt[YEAR] = -dt[YEAR];
        }
        else
        {
            b.append(" "); // to allign with negative year (same number of chars)
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumIntegerDigits(4);
        nf.setMinimumIntegerDigits(4);
        b.append(nf.format(dt[YEAR]));
        nf.setMaximumIntegerDigits(2); 
        nf.setMinimumIntegerDigits(2);
        b.append("-");
        b.append(nf.format(dt[MONTH]));
        b.append("-");
        b.append(nf.format(dt[DAY_OF_MONTH]));
        b.append(" ");
        b.append(nf.format(dt[HOUR_OF_DAY]));
        b.append(":");
        b.append(nf.format(dt[MINUTE]));
        b.append(":");
        b.append(nf.format(dt[SECOND]));
        return b.toString();
    }
    
    public String toString(TimeZone tz)
    {
    	// The zone's offset is taken at the current moment, not at the stored date. An offset of
    	// one hour is 3600000 ms, or 1/24 of a day, added to the julian number before formatting.
    	double offset = (double)tz.getOffset(System.currentTimeMillis())/86400000.0; // In fractions of a day
    	// The shifted value goes through setJD, so an offset that moves it outside the range
    	// throws.
    	DateTime d = new DateTime(getJD()+offset);
    	return d.toString();
    }
    
    /**
     * Accepts fields only if converting to a julian number and back reproduces every one of them.
     * Overflowing values such as February 30 or second 60 fold into the next day or minute and
     * fail the comparison, and any exception during conversion also yields false.
     */
    public static boolean isValid(int Year, int Month, int Day, int Hour, int Minute, int Second) 
    {
        try
        {
            double d = toJD(Year, Month, Day, Hour, Minute, Second);
            int[] dt = toInts(d, null);
            if (Year   != dt[YEAR       ]) return false;
            if (Month  != dt[MONTH      ]) return false;
            if (Day    != dt[DAY_OF_MONTH]) return false;
            if (Hour   != dt[HOUR_OF_DAY]) return false;
            if (Minute != dt[MINUTE     ]) return false;
            if (Second != dt[SECOND     ]) return false;
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Follows the Gregorian rule: January and February count as months 13 and 14 of the previous
     * year so the leap day comes last, and the year/4, year/100 and year/400 terms add leap days.
     * For 2000-01-01 12:00:00, m is 13, y is 1999, (153*13-457)/5 is 306, and the sum is 2451545
     * with no time fraction.
     */
    public static double toJD(int year, int month, int day, int hour, int minute, int second) 
    {
        // The julian day begins at noon
        
        int y = year;
        int m = month;
        int d = day;
        if (m < 3) 
        {
            m += 12;
            y--;
        }
        
        long jd = (long)(d+((153*m-457)/5)+365*y)+(long)Math.floor(y/4.0)-(long)Math.floor(y/100.0)+(long)Math.floor(y/400.0)+1721119L;
        // Subtracting 12 hours puts midnight at minus half a day, so 2000-01-01 00:00:00 gives
        // 2451544.5.
        double secs = (second+60*minute+3600*(hour-12))/86400.0;
        // A millionth of a day is 0.0864 s, which is fine enough for toInts to recover whole
        // seconds by rounding.
        secs = Math.round(secs*1000000)/1000000.0; // Round to six decimals of a day
        return jd+secs;
    }
    
    /**
     * Splits the number into a whole day count and a fraction F. The integer steps turn the day
     * count into year, month and day, and F into hour, minute and second counted from noon.
     */
    public static int[] toInts(double jd, int[] buffer)
    {
        if (buffer == null || buffer.length < NUMFIELDS)
        {
            buffer = new int[NUMFIELDS];
        }

        // The Julian Day Number begins at noon of the calendar date specified

        double F = Math.abs(jd - (long) jd);
        long L = (long) jd + 68569L;
        // A fraction of 0.5 or more is past midnight and belongs to the next civil day, so the day
        // count moves up and F turns negative, counting back from that day's noon. For 2451544.5,
        // F is -0.5, the hour is -12, and after the final +12 the result is 2000-01-01 00:00:00.
        if (F >= 0.5)
        {
            L++;
            F -= 1.0;
        }

        long N = 4L * L / 146097L;
        L = L - (146097L * N + 3L) / 4L;
        
        long I = 4000L * (L + 1L) / 1461001L;
        L = L - 1461L * I / 4L + 31L;
        
        long J = 80L * L / 2447L;
        long K = L - 2447L * J / 80L;
        
        L = J / 11L;
        buffer[DAY_OF_MONTH] = (int) (K);
        buffer[MONTH      ] = (int) (J + 2L - 12L * L);
        buffer[YEAR       ] = (int) (100L * (N - 49L) + I + L);
        
        double secs = F * 86400;
        // F may be negative, so floor keeps minutes and seconds non-negative. For F = -0.25 the
        // hour is -6 and later becomes 06.
        buffer[HOUR_OF_DAY] = (int) Math.floor(secs / (60 * 60));
        secs -= buffer[HOUR_OF_DAY] * (60 * 60);
        buffer[MINUTE     ] = (int) Math.floor(secs / 60);
        secs -= buffer[MINUTE     ] * 60;
        buffer[SECOND     ] = (int) Math.round(secs);

        // Rounding can give 60 seconds for a fraction just short of a minute; the carry moves into
        // minutes and then into hours.
        if (buffer[SECOND     ] == 60) 
        {
            buffer[SECOND     ] = 0;
            buffer[MINUTE     ] += 1;
        }
        
        if (buffer[MINUTE     ] == 60) 
        {
            buffer[MINUTE     ] = 0;
            buffer[HOUR_OF_DAY] += 1;
        }
        
        // Shifts from noon-based hours back to civil hours.
        buffer[HOUR_OF_DAY]     += 12;
        
        return buffer;
    }
    
    /**
     * Writes nothing and returns 0 when the first inf.length fields of date equal inf. Otherwise
     * it writes a sign or space, the four-digit year and cnt further fields, and returns cnt; cnt
     * 3 gives " 2000-01-01 12".
     */
    public static int printDate(StringBuffer b, int[] date, int cnt, int[] inf)
    {
        int i;
        for (i = 0; i < inf.length; i++)
        {
            if (inf[i] != date[i])
            {
                break;
            }
        }
        if (i == inf.length)
        {
            return 0;
        }
        
        b.append(date[YEAR] < 0? "-" : " ");
        // Overwrites the caller's year with its absolute value, since the sign is already written.
        date[YEAR] = Math.abs(date[YEAR]);
        b.append(g_Nf4.format(date[YEAR]));
        int j = 1;
        while (j <= cnt)
        {
            // Separator before field j: dashes before the month and day, a space before the hour,
            // colons before the minute and second.
            if (j < 3)
            {
                b.append("-");
            }
            else if (j > 3 && j < date.length)
            {
                b.append(":");
            }
            else
            {
                b.append(" ");
            }
            b.append(g_Nf2.format(date[j++]));
        }
        return cnt;
    }
    
    /**
     * Same layout for all NUMFIELDS fields with no inf check; it also replaces date[YEAR] with its
     * absolute value.
     */
    public static void printDate(StringBuffer b, int[] date)
    {
        b.append(date[YEAR] < 0? "-" : " ");
        date[YEAR] = Math.abs(date[YEAR]);
        b.append(g_Nf4.format(date[YEAR]));
        int j = 1;
        while (j < NUMFIELDS)
        {
            if (j < 3)
            {
                b.append("-");
            }
            else if (j > 3 && j < date.length)
            {
                b.append(":");
            }
            else
            {
                b.append(" ");
            }
            b.append(g_Nf2.format(date[j++]));
        }
    }
    
    public static double now()
    {
        // UTC fields are read to whole seconds, so milliseconds are dropped.
        Calendar c = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        return toJD(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
    
    /**
     * Whole days plus a fraction: .0 is noon and .5 is the midnight that starts the next civil
     * day.
     */
    double m_fJD;
}
