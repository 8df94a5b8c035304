// Stand-in for the in-app billing inventory: the purchases the store account owns, by item.
package nat.geo.svod.util.purchase;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new HashMap<>(purchases);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
