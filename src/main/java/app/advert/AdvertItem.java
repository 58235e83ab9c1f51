/*
 * Holds one advert entry with nullable fields, exposing null-safe getters and ordering entries by
 * timestamp, oldest first.
 */
package app.advert;

import org.joda.time.DateTime;

public class AdvertItem implements Comparable<AdvertItem> {

    public Long timestamp;
    public String text;
    public String type;
    public String name;

    @Override
    public int compareTo(AdvertItem o) {
        // If either timestamp is null, the two items compare as equal, so such items get no
        // defined place in a sorted list.
        if (timestamp != null && o.timestamp != null) {
            return Long.compare(timestamp, o.timestamp);
        }
        return 0;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getDisplayDate() {
        // A null or non-positive timestamp gives a fixed label instead of a yyyy-MM-dd date in the
        // device's default time zone.
        if (timestamp != null && timestamp > 0) {
            DateTime dateTime = new DateTime(timestamp);
            return dateTime.toString("yyyy-MM-dd");
        }
        return "刚刚";
    }

    public String getName() {
        return name == null ? "" : name;
    }

}
