/*
 * Gives every list answer a common getItems while keeping resultCode and errorMessage.
 */
package com.fennoto.gld.trade.model;

import java.util.List;

/**
 * A result carrying rows.
 */
public abstract class ListResult extends SimpleResult {

	public abstract List getItems();
}
