/*
 * Packs a date-time into six bytes in the order seconds, minute, hour, day, month, year, with the
 * year stored as its offset from 2000.
 */
package eu.ralvelin.rcp.infrastructure;

import java.time.LocalDateTime;

public class DataParser {

    //   sekundy   minuty      godzina      dzien         miesiac     rok        = tablica bajtow
    public static byte[] fromTime(LocalDateTime dateTime) {
        byte[] data = new byte[6];
        data[0] = (byte) dateTime.getSecond();
        data[1] = (byte) dateTime.getMinute();
        data[2] = (byte) dateTime.getHour();
        data[3] = (byte) dateTime.getDayOfMonth();
        data[4] = (byte) dateTime.getMonthValue();
        // The cast keeps only the low eight bits of the offset, so year 2000 is stored as 0 and an
        // offset of 200 is stored as -56.
        data[5] = (byte) (dateTime.getYear() - 2000);
        return data;
    }
}
