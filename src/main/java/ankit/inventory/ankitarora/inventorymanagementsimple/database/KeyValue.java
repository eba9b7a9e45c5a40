package ankit.inventory.ankitarora.inventorymanagementsimple.database;

/**
 * Plain holder for one integer setting of the key-value table.
 */
public class KeyValue {

    private long id;
    private String key;
    private int value;

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
