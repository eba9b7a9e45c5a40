/*
 * Holds one transaction row: its id, item name, timestamp, type and quantity. The tests read these
 * fields back from getRangeTransactions.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.database;

/**
 * Plain holder for one row of the transactions table.
 */
public class Transaction {

    private long id;
    private String item_name;
    /**
     * The timestamp is kept as text, in the form "2024-01-02 11:00:00" that the tests store and
     * compare.
     */
    private String timestamp;
    /**
     * The type is free text rather than a fixed set; the tests see "add", "remove" and "renamed to
     * Shampoo".
     */
    private String transaction_type;
    /**
     * This is the quantity the transaction moves, such as 10 for the Rice restock in CsvFilesTest.
     */
    private int item_spent;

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

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTransaction_type() {
        return transaction_type;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public int getItem_spent() {
        return item_spent;
    }

    public void setItem_spent(int item_spent) {
        this.item_spent = item_spent;
    }
}
