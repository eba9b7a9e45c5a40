/*
 * Holds one item row's id, name and count with plain getters and setters. The tests read these
 * fields back after the helper fills them.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.database;

/**
 * Plain holder for one row of the items table.
 */
public class Item {

    /**
     * This is the row id that the helper's per-item lookups take, such as
     * getBarcodeId(item.getId()) in the tests.
     */
    private long id;
    private String item_name;
    private int item_count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }
}
