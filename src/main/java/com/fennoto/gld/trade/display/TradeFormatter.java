/*
 * Static helpers that turn raw trade strings into display text. One turns a compact yyyyMMdd or
 * yyyyMMddHHmmss stamp into a dashed date and a colon-separated time. One formats a numeric string
 * with locale grouping and capped fraction digits, and one removes leading '0' characters.
 */
package com.fennoto.gld.trade.display;

import java.text.NumberFormat;

public class TradeFormatter {

    public static String formatDateTime(String dt) {
        String date = "";
        String time = "";
        try {
            String yyyy = dt.substring(0, 4);
            String mm = dt.substring(4, 6);
            String dd = dt.substring(6, 8);

            date = yyyy + "-" + mm + "-" + dd + " ";

            // An 8-character input keeps the trailing space added above. A length from 9 to 13
            // makes substring throw, and the catch returns the input unchanged.
            if (dt.length() > 8) {
                String hh = dt.substring(8, 10);
                String mi = dt.substring(10, 12);
                String ss = dt.substring(12, 14);

                time = hh + ":" + mi + ":" + ss;
            }
        } catch (Exception e) {
            return dt;
        }
        return date + time;
    }

    public static String formatNumber(String numberStr, int ceil) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(ceil);
        try {
            // Text that does not parse as a double comes back exactly as given.
            double num = Double.parseDouble(numberStr);
            numberStr = nf.format(num);
        } catch (Exception e) {
        }
        return numberStr;
    }

    public static String stripLeadingZeros(String value) {
        while (value.startsWith("0")) {
            value = value.substring(1, value.length());
        }
        System.out.println(value);
        return value;
    }
}
