package com.sytenia.ia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper's inventory: the store here owns no purchases, so it is empty.
 */
public class Inventory {
	public boolean hasPurchase(String sku) { return false; }
	public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(); }
}
