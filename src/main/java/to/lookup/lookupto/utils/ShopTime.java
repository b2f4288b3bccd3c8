/*
 * One entry of a shop's timings: a day, its time text and a list of times.
 */
package to.lookup.lookupto.utils;

import java.util.ArrayList;

public class ShopTime {
    public String mDay;
    public String mTime;
    public ArrayList<String> mTimeList = new ArrayList<>();
}
