/*
 * Plain data holder that pairs an item id with extra attributes for that item: a threshold count,
 * a barcode, a price and a category. Getters and setters only store and return values, with no
 * checks or conversion, so strings stay null and numbers stay zero until they are set.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.database;

public class AdditionalItem {

    private long id;
    /**
     * Links to an item by its id; nothing here checks that the item exists.
     */
    private long item_id;
    /**
     * No range check, so zero or negative thresholds are stored as given.
     */
    private int threshold_item_count;
    private String barcode_item;
    /**
     * The price is kept as text, so callers must parse or format it themselves.
     */
    private String price_item;
    private String item_category;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getItem_id() {
        return item_id;
    }

    public void setItem_id(long item_id) {
        this.item_id = item_id;
    }

    public int getThreshold_item_count() {
        return threshold_item_count;
    }

    public void setThreshold_item_count(int threshold_item_count) {
        this.threshold_item_count = threshold_item_count;
    }

    public String getBarcode_item() {
        return barcode_item;
    }

    public void setBarcode_item(String barcode_item) {
        this.barcode_item = barcode_item;
    }

    public String getPrice_item() {
        return price_item;
    }

    public void setPrice_item(String price_item) {
        this.price_item = price_item;
    }

    public String getItem_category() {
        return item_category;
    }

    public void setItem_category(String item_category) {
        this.item_category = item_category;
    }
}
