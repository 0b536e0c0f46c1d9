/*
 * Turns trade codes into display labels by parsing string-array resources whose entries are
 * "code:label" pairs. Each public label getter first runs a loader that builds the map for the
 * current language into a static field, then a lookup that picks a map by MarketConfig.lang and
 * falls back to the caller's default. Market codes and names are split from one market array, but
 * names pick their cache by the resources' locale rather than by MarketConfig.lang. The static
 * caches are never reset in this class, so the first parse of each table serves every later call.
 */
package com.fennoto.gld.trade.display;

import android.content.res.Resources;

import com.fennoto.common.market.util.MarketConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TradeLabels {

    /**
     * Code-to-label tables, one pair per kind: the Tw map serves MarketConfig.lang 2 and the other
     * map every other value. Each stays null until its loader first runs.
     */
    private static Map ccyLabels;
    private static Map ccyLabelsTw;
    /**
     * Built once from gld_trade_market_list, and the same array instance is returned on every
     * later call, so a caller that writes into it changes the cache.
     */
    private static String[] marketCodes;
    private static String[] marketNames;
    private static String[] marketNamesTw;
    private static Map sideLabels;
    private static Map sideLabelsTw;
    private static Map orderStatusLabels;
    private static Map orderStatusLabelsTw;
    private static Map tradeTypeLabels;
    private static Map tradeTypeLabelsTw;
    private static Map logStatusLabels;
    private static Map logStatusLabelsTw;
    private static Map accountTypeLabels;
    private static Map accountTypeLabelsTw;

    /**
     * Loads the table picked by MarketConfig.lang, then looks the code up in it. defLabel comes
     * back for an absent code or an empty label.
     */
    public static String getCcyLabel(Resources resources, String ccyCode, String defLabel) {
        loadCcyLabels(resources);
        return lookupCcyLabel(ccyCode, defLabel);
    }

    /**
     * lang 2 picks the Taiwan table, and every other value picks the default one, as the loaders
     * do.
     */
    private static String lookupCcyLabel(String ccyCode, String defLabel) {
        Map map = null;
        switch (MarketConfig.lang) {
            case 0:
            case 1:
                map = ccyLabels;
                break;
            case 2:
                map = ccyLabelsTw;
                break;
            default:
                map = ccyLabels;
                break;
        }
        // map is only null when this language's loader has not run, which getCcyLabel rules out by
        // loading first.
        if (map != null) {
            String label = (String) map.get(ccyCode);
            if (label != null) {
                if (!"".equals(label)) {
                    return label;
                }
            }
        }
        return defLabel;
    }

    /**
     * Codes have a single cache for all locales and languages, so the first resources passed in
     * fix them for the process.
     */
    public static String[] getMarketCodes(Resources resources) {
        if (marketCodes != null) {
            return marketCodes;
        }
        String[] markets = resources.getStringArray(MarketConfig.getResId(resources, "gld_trade_market_list", "array"));
        marketCodes = new String[markets.length];
        for (int i = 0; i < markets.length; i++) {
            String market = markets[i];
            // "HKG:香港" gives "HKG". An entry with no colon gives the whole string.
            String[] parts = market.split(":");
            marketCodes[i] = parts[0];
        }
        return marketCodes;
    }

    /**
     * Same load-then-lookup path as getCcyLabel, against the trade_orderside_list table.
     */
    public static String getSideLabel(Resources resources, String sideId, String defLabel) {
        loadSideLabels(resources);
        return lookupSideLabel(sideId, defLabel);
    }

    private static String lookupSideLabel(String sideId, String defLabel) {
        Map map = null;
        switch (MarketConfig.lang) {
            case 0:
            case 1:
                map = sideLabels;
                break;
            case 2:
                map = sideLabelsTw;
                break;
            default:
                map = sideLabels;
                break;
        }
        if (map != null) {
            String label = (String) map.get(sideId);
            if (label != null) {
                if (!"".equals(label)) {
                    return label;
                }
            }
        }
        return defLabel;
    }

    /**
     * The cache is chosen by an exact match of the configuration locale against Locale.TAIWAN, not
     * by MarketConfig.lang, so names and labels can come out in different languages. The array is
     * read from resources on every call, even when a cached result is returned.
     */
    public static String[] getMarketNames(Resources resources) {
        Locale locale = resources.getConfiguration().locale;
        String[] markets = resources.getStringArray(MarketConfig.getResId(resources, "gld_trade_market_list", "array"));
        String[] marketNamesDisplay = null;

        if (Locale.TAIWAN.equals(locale)) {

            if (marketNamesTw != null) {
                return marketNamesTw;
            }
            // The array is cached before it is filled, so if an entry throws below, later calls
            // return it with null slots.
            marketNamesTw = new String[markets.length];
            marketNamesDisplay = marketNamesTw;

        } else {
            if (marketNames != null) {
                return marketNames;
            }
            marketNames = new String[markets.length];
            marketNamesDisplay = marketNames;
        }

        for (int i = 0; i < markets.length; i++) {
            String market = markets[i];
            String[] parts = market.split(":");
            // parts[1] is the text between the first and second colon, so any further fields of an
            // entry are dropped.
            marketNamesDisplay[i] = parts[1];
        }

        return marketNamesDisplay;
    }

    /**
     * Reads gld_trade_orderstatus_list. A code absent from it, or one mapped to an empty label,
     * yields defLabelText.
     */
    public static String getOrderStatusLabel(Resources resources, String statusCode, String defLabelText) {
        loadOrderStatusLabels(resources);
        return lookupOrderStatusLabel(statusCode, defLabelText);
    }

    /**
     * This switch must stay in step with the lang == 2 test in loadOrderStatusLabels, or the
     * lookup would read a table the loader never built and always fall back.
     */
    private static String lookupOrderStatusLabel(String statusCode, String defLabelText) {
        Map map = null;
        switch (MarketConfig.lang) {
            case 0:
            case 1:
                map = orderStatusLabels;
                break;
            case 2:
                map = orderStatusLabelsTw;
                break;
            default:
                map = orderStatusLabels;
                break;
        }
        if (map != null) {
            String label = (String) map.get(statusCode);
            if (label != null) {
                if (!"".equals(label)) {
                    return label;
                }
            }
        }
        return defLabelText;
    }

    /**
     * Returns early once this language's table exists, so the array is parsed at most once per
     * table. The map is stored before it is filled, so if an entry throws, the partly filled map
     * stays cached.
     */
    private static void loadCcyLabels(Resources resources) {
        Map<String, String> ccyListDisplay =null;
        if (MarketConfig.lang == 2) {
            if (ccyLabelsTw != null) {
                return;
            }

            ccyLabelsTw = new HashMap<String, String>();
            ccyListDisplay = ccyLabelsTw;
        } else {
            if (ccyLabels != null) {
                return;
            }

            ccyLabels = new HashMap<String, String>();
            ccyListDisplay = ccyLabels;
        }
        // The array id is resolved by name through MarketConfig.getResId. Which localized array
        // comes back depends on the resources passed in, yet it is stored under the table picked
        // by MarketConfig.lang.
        String[] ccyList = resources.getStringArray(MarketConfig.getResId(resources, "trade_ccy_list", "array"));
        for (int i = 0; i < ccyList.length; i++) {
            String ccy = ccyList[i];
            // split takes a regex. "USD:US Dollar" gives code USD and label "US Dollar", and an
            // entry with no colon throws at parts[1].
            String[] parts = ccy.split(":");
            String ccyCode = parts[0];
            String ccyDesc = parts[1];
            ccyListDisplay.put(ccyCode, ccyDesc);
        }
    }

    /**
     * Same once-per-language build as loadCcyLabels, from trade_orderside_list. A code listed
     * twice keeps the label of its last entry, since put overwrites.
     */
    private static void loadSideLabels(Resources resources) {
        Map<String, String> sideList = null;
        if (MarketConfig.lang == 2) {
            if (sideLabelsTw != null) {
                return;
            }
            sideLabelsTw = new HashMap<String, String>();
            sideList = sideLabelsTw;
        } else {
            if (sideLabels != null) {
                return;
            }
            sideLabels = new HashMap<String, String>();
            sideList = sideLabels;
        }

        String[] sideEntries = resources.getStringArray(MarketConfig.getResId(resources, "trade_orderside_list", "array"));
        for (int i = 0; i < sideEntries.length; i++) {
            String item = sideEntries[i];
            String[] parts = item.split(":");
            sideList.put(parts[0], parts[1]);
        }
    }

    /**
     * Builds the order status table for the current language from gld_trade_orderstatus_list. It
     * returns early once that table exists.
     */
    private static void loadOrderStatusLabels(Resources resources) {
        Map<String, String> statusLabels = null;
        if (MarketConfig.lang == 2) {
            if (orderStatusLabelsTw != null) {
                return;
            }

            orderStatusLabelsTw = new HashMap<String, String>();
            statusLabels = orderStatusLabelsTw;
        } else {
            if (orderStatusLabels != null) {
                return;
            }

            orderStatusLabels = new HashMap<String, String>();
            statusLabels = orderStatusLabels;
        }
        String[] statusList = resources.getStringArray(MarketConfig.getResId(resources, "gld_trade_orderstatus_list", "array"));
        for (int i = 0; i < statusList.length; i++) {
            String status = statusList[i];
            String[] parts = status.split(":");
            String statusCode = parts[0];
            String statusDesc = parts[1];
            statusLabels.put(statusCode, statusDesc);
        }
    }

    /**
     * Same load-then-lookup path, against the gld_trade_tradetypelist table.
     */
    public static String getTradeTypeLabel(Resources resources, String typeCode, String defLabelText) {
        loadTradeTypeLabels(resources);
        return lookupTradeTypeLabel(typeCode, defLabelText);
    }

    private static String lookupTradeTypeLabel(String typeCode, String defLabelText) {
        Map map = null;
        switch (MarketConfig.lang) {
            case 0:
            case 1:
                map = tradeTypeLabels;
                break;
            case 2:
                map = tradeTypeLabelsTw;
                break;
            default:
                map = tradeTypeLabels;
                break;
        }
        if (map != null) {
            String label = (String) map.get(typeCode);
            if (label != null) {
                if (!"".equals(label)) {
                    return label;
                }
            }
        }
        return defLabelText;
    }

    /**
     * Fills tradeTypeLabels or tradeTypeLabelsTw once, by the same rules as the other loaders.
     */
    private static void loadTradeTypeLabels(Resources resources) {
        Map<String, String> tradeTypeList = null;
        if (MarketConfig.lang == 2) {
            if (tradeTypeLabelsTw != null) {
                return;
            }

            tradeTypeLabelsTw = new HashMap<String, String>();
            tradeTypeList = tradeTypeLabelsTw;
        } else {
            if (tradeTypeLabels != null) {
                return;
            }

            tradeTypeLabels = new HashMap<String, String>();
            tradeTypeList = tradeTypeLabels;
        }
        String[] typeList = resources.getStringArray(MarketConfig.getResId(resources, "gld_trade_tradetypelist", "array"));
        for (int i = 0; i < typeList.length; i++) {
            String type = typeList[i];
            String[] parts = type.split(":");
            String typeCode = parts[0];
            String typeDesc = parts[1];
            tradeTypeList.put(typeCode, typeDesc);
        }
    }

    /**
     * Same load-then-lookup path, against the gld_trade_order_logstatuslist table.
     */
    public static String getLogStatusLabel(Resources resources, String statusCode, String defLabelText) {
        loadLogStatusLabels(resources);
        return lookupLogStatusLabel(statusCode, defLabelText);
    }

    private static String lookupLogStatusLabel(String statusCode, String defLabelText) {
        Map map = null;
        switch (MarketConfig.lang) {
            case 0:
            case 1:
                map = logStatusLabels;
                break;
            case 2:
                map = logStatusLabelsTw;
                break;
            default:
                map = logStatusLabels;
                break;
        }
        if (map != null) {
            String label = (String) map.get(statusCode);

            if (label != null) {
                if (!"".equals(label)) {
                    return label;
                }
            }
        }
        return defLabelText;
    }

    /**
     * Fills logStatusLabels or logStatusLabelsTw once. A repeated key keeps its last label.
     */
    private static void loadLogStatusLabels(Resources resources) {
        Map<String, String> logStatusList = null;
        if (MarketConfig.lang == 2) {
            if (logStatusLabelsTw != null) {
                return;
            }

            logStatusLabelsTw = new HashMap<String, String>();
            logStatusList = logStatusLabelsTw;
        } else {
            if (logStatusLabels != null) {
                return;
            }

            logStatusLabels = new HashMap<String, String>();
            logStatusList = logStatusLabels;
        }

        String[] statusList = resources.getStringArray(MarketConfig.getResId(resources, "gld_trade_order_logstatuslist", "array"));
        for (int i = 0; i < statusList.length; i++) {
            String status = statusList[i];
            String[] parts = status.split(":");
            String statusKey = parts[0];
            String statusLabel = parts[1];
            logStatusList.put(statusKey, statusLabel);
        }
    }

    /**
     * Same load-then-lookup path, against the trade_account_type_list table.
     */
    public static String getAccountTypeLabel(Resources resources, String accountType, String defLabelText) {
        loadAccountTypeLabels(resources);
        return lookupAccountTypeLabel(accountType, defLabelText);
    }

    private static String lookupAccountTypeLabel(String accountType, String defLabelText) {
        Map map = null;
        switch (MarketConfig.lang) {
            case 0:
            case 1:
                map = accountTypeLabels;
                break;
            case 2:
                map = accountTypeLabelsTw;
                break;
            default:
                map = accountTypeLabels;
                break;
        }
        if (map != null) {
            String label = (String) map.get(accountType);
            if (label != null) {
                if (!"".equals(label)) {
                    return label;
                }
            }
        }
        return defLabelText;
    }

    /**
     * Fills accountTypeLabels or accountTypeLabelsTw once, from trade_account_type_list.
     */
    private static void loadAccountTypeLabels(Resources resources) {
        Map<String, String> accountTypeList = null;
        if (MarketConfig.lang == 2) {
            if (accountTypeLabelsTw != null) {
                return;
            }

            accountTypeLabelsTw = new HashMap<String, String>();
            accountTypeList = accountTypeLabelsTw;
        } else {
            if (accountTypeLabels != null) {
                return;
            }

            accountTypeLabels = new HashMap<String, String>();
            accountTypeList = accountTypeLabels;
        }

        String[] typeList = resources.getStringArray(MarketConfig.getResId(resources, "trade_account_type_list", "array"));
        for (int i = 0; i < typeList.length; i++) {
            String type = typeList[i];
            String[] parts = type.split(":");
            String typeCode = parts[0];
            String typeDesc = parts[1];
            accountTypeList.put(typeCode, typeDesc);
        }
    }
}
