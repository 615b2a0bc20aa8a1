/*
 * Turns comma-separated area code strings into area titles, map positions and a
 * start-or-destination classification by matching each code against the start and destination area
 * lists held by CarPoolDataManager. The title and position lookups search the start list first and
 * use the destination list only when no code matched a start item, while addAreaCode updates
 * matches in both lists. It also formats trip times for display and builds a full timestamp from
 * an hour and minute.
 */
package com.priterel.carpoold.UserUtil;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.priterel.carpoold.R;
import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UtilCarPool {

    /**
     * Returns the titles of matching start items or, when none match, of matching destination
     * items. Codes that match nothing are skipped, and input with no matches gives an empty
     * string. Each code takes the first item whose code is equal.
     */
    public static String strAreaName(String strCodes){
        String[] strings = strCodes.split(",");
        StringBuffer buff = new StringBuffer();
        boolean isStart =false;

        for (int i = 0; i < strings.length; i++) {
            for (DriverAreaitem item : CarPoolDataManager.getIntance().getStartItems()) {
                if (item.getIdx_code().equals(strings[i])) {
                    // Titles are joined by ", ", e.g. "A,B" gives "TitleA, TitleB", also when the
                    // last code matches nothing.
                    if (buff.length() > 0) {
                        buff.append(", ");
                    }
                    buff.append(item.getTitle());
                    isStart = true;
                    break;
                }
            }
        }

        if (!isStart) {
            for (int i = 0; i < strings.length; i++) {
                for (DriverAreaitem item : CarPoolDataManager.getIntance().getDesitems()) {
                    if (item.getIdx_code().equals(strings[i])) {
                        if (buff.length() > 0) {
                            buff.append(", ");
                        }
                        buff.append(item.getTitle());
                        break;
                    }
                }
            }
            return buff.toString();
        } else {
            return buff.toString();
        }
    }


    /************addAreaCode*************/
    public static void addAreaCode(String strCodes, int iCount){
        // Each code adds iCount people to its first matching start item and also to its first
        // matching destination item, so a code present in both lists is counted in both.
        String[] strings = strCodes.split(",");
        for (int i = 0; i < strings.length; i++) {
            for (DriverAreaitem item : CarPoolDataManager.getIntance().getStartItems()) {
                if (item.getIdx_code().equals(strings[i])) {
                    item.addPeople(iCount);
                    break;
                }
            }

            for (DriverAreaitem item : CarPoolDataManager.getIntance().getDesitems()) {
                if (item.getIdx_code().equals(strings[i])) {
                    item.addPeople(iCount);
                    break;
                }
            }
        }
    }

    /**
     * Returns the position of the first code, in input order, that matches a start item, else of
     * the first that matches a destination item, else null. Latitude and longitude are stored as
     * strings and parsed here, so a non-numeric value throws NumberFormatException.
     */
    public static LatLng getAreaPosition(String strCodes){
        String[] strings = strCodes.split(",");
        boolean isStart =false;
        LatLng position=new LatLng(0.0,0.0);
        for (int i = 0; i < strings.length; i++) {
            for (DriverAreaitem item : CarPoolDataManager.getIntance().getStartItems()) {
                if (item.getIdx_code().equals(strings[i])) {
                    position=(new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude())));
                    isStart = true;
                    return position;
                }
            }
        }

        if (!isStart) {
            for (int i = 0; i < strings.length; i++) {
                for (DriverAreaitem item : CarPoolDataManager.getIntance().getDesitems()) {
                    if (item.getIdx_code().equals(strings[i])) {
                        position=(new LatLng(Double.parseDouble(item.getLatitude()),Double.parseDouble(item.getLongitude())));
                        return position;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }


    /************strArea*************/
    public static String strArea(Context context, String strCodes){
        // Builds titles the same way as strAreaName, then adds the start_name or dest_name string
        // resource and ". " in front, depending on which list matched. When nothing matches, the
        // result is the destination prefix followed by ". ".
        String[] strings = strCodes.split(",");
        StringBuffer buff = new StringBuffer();
        boolean isStart =false;

        for (int i = 0; i < strings.length; i++) {
            for (DriverAreaitem item : CarPoolDataManager.getIntance().getStartItems()) {
                if (item.getIdx_code().equals(strings[i])) {
                    if (buff.length() > 0) {
                        buff.append(", ");
                    }
                    buff.append(item.getTitle());
                    isStart = true;
                    break;
                }
            }
        }

        if (!isStart) {
            for (int i = 0; i < strings.length; i++) {
                for (DriverAreaitem item : CarPoolDataManager.getIntance().getDesitems()) {
                    if (item.getIdx_code().equals(strings[i])) {
                        if (buff.length() > 0) {
                            buff.append(", ");
                        }
                        buff.append(item.getTitle());
                        break;
                    }
                }
            }
            return context.getString(R.string.dest_name) + ". " + buff.toString();
        } else {
            return context.getString(R.string.start_name) + ". " + buff.toString();
        }
    }

    /************isArea*************/
    public static boolean isArea(String strCodes){
        // True when at least one code matches a start item, and false otherwise.
        String[] strings = strCodes.split(",");
        StringBuffer buff = new StringBuffer();
        boolean isStart =false;

        for (int i = 0; i < strings.length; i++) {
            for (DriverAreaitem item : CarPoolDataManager.getIntance().getStartItems()) {
                if (item.getIdx_code().equals(strings[i])) {
                    if (i == strings.length - 1) {
                        buff.append(item.getTitle());
                    } else {
                        buff.append(item.getTitle() + ", ");
                    }
                    isStart = true;
                    break;
                }
            }
        }

        if (!isStart) {
            return false;
        }else{
            return true;
        }
    }

    /********************getType**************/
    public static int getType(String strCodes){
        // Returns 1 when any code matches a start item and 2 otherwise, including when the codes
        // match neither list; the test is the same one isArea makes.
        String[] strings = strCodes.split(",");
        StringBuffer buff = new StringBuffer();

        boolean isStart =false;
        for (int i = 0; i < strings.length; i++) {
            for (DriverAreaitem item : CarPoolDataManager.getIntance().getStartItems()) {
                if (item.getIdx_code().equals(strings[i])) {
                    isStart = true;
                    break;
                }
            }
        }

        if (!isStart) {
            return 2;
        }
        return 1;
    }

    /**
     * Expects startDate as "yyyy-MM-dd HH:mm:ss" and returns a day label followed by the HH:mm
     * taken from characters 11 to 15. For example, a value for tomorrow at 08:15 gives the day2
     * string followed by " 08:15". When no label applies, the "MM/dd" form is used instead, and a
     * string that does not parse gives an empty result.
     */
    public static String strTime(Context context, String startDate) {
        String strDate="";
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dtFormat_time = new SimpleDateFormat("MM/dd");

        String strTime = "00:00";


        try {
            Date date = dtFormat.parse(startDate);
            Calendar calendar = Calendar.getInstance();
            strTime= dtFormat_time.format(date);
            int iToday = calendar.get(Calendar.DATE);


            if (date.getDate() == iToday) {
                strDate = context.getString(R.string.day1);
            }

            // Adding 24 hours moves the calendar to the next day, and the second add below moves
            // it to the day after. The checks run in order, so a later match replaces an earlier
            // label.
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            int iTomorrow = calendar.get(Calendar.DATE);
            if (date.getDate() == iTomorrow) {
                strDate = context.getString(R.string.day2);
            }

            calendar.add(Calendar.HOUR_OF_DAY, 24);
            int iAfter = calendar.get(Calendar.DATE);
            if (date.getDate() == iAfter) {
                strDate = context.getString(R.string.day3);
            }

            if(strDate.equals("")){
                strDate=strTime;
            }
            strDate=strDate+" "+startDate.substring(11,16);
            System.out.println("date.getDate()"+strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }

    /**
     * Takes "HH:mm", with digits at positions 0-1 and 3-4, and returns today's date at that hour
     * and minute as "yyyy-MM-dd HH:mm:ss". Seconds keep the current clock value, so "07:30" gives
     * today at 07:30 plus the present second. Non-digit input throws NumberFormatException.
     */
    public static String setToday(String time){
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0,2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(3,5)));
        return dtFormat.format(calendar.getTime());
    }
}
