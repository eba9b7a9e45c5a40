package ankit.inventory.ankitarora.inventorymanagementsimple.database;

/**
 * Plain holder for one text setting of the key-value string table.
 */
public class KeyValueString {

    private long id;
    private String key;
    private String value;

    public void setId(long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
