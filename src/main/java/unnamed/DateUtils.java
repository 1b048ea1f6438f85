/*
 * Decides whether one date falls on an earlier, the same or a later calendar day than another,
 * reading year, month and day in the default time zone and ignoring the time of day.
 */
package unnamed;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils
{

    /**
     * @param oldDate
     * @param newDate
     * @return 1 if oldDate is an earlier day than newDate, 0 if the same day, -1 otherwise
     */
    public static int compareDate(Date oldDate, Date newDate)
    {
        int result = 0;// 结果
        // Each date gets its own Calendar so the two field sets are read independently; the +1 on
        // the month makes the logged value read 1 to 12 without changing the comparison.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(oldDate);// 设置为本地日期
        int year1 = c1.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH) + 1;
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        Log.d("--------", "oldYear:" + year1 + "oldMonth:" + month1
                + "oldDay:" + day1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(newDate);// 设置为本地日期
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH) + 1;
        int day2 = c2.get(Calendar.DAY_OF_MONTH);
        Log.d("--------", "newYear:" + year2 + "newMonth:" + month2
                + "newDay:" + day2);
        // Fields are compared most significant first, returning as soon as the old date is earlier
        // or equal; old 5 March against new 10 February of one year finds 3 > 2 and falls through.
        if (year1 < year2)
        {
            result = 1;
            return result;
        }
        else if (year1 == year2)
        {
            if (month1 < month2)
            {
                result = 1;
                return result;
            }
            else if (month1 == month2)
            {
                if (day1 < day2)
                {
                    result = 1;
                    return result;
                }
                else if (day1 == day2)
                {
                    result = 0;
                    return result;
                }
            }
        }
        // Reached whenever the old date is a later day.
        result = -1;
        return result;
    }
}
