package com.fennoto.gld.trade.eipo;

import com.fennoto.gld.trade.model.SimpleResult;

/**
 * Trade Result
 */
public class TradeResult extends SimpleResult {
}
