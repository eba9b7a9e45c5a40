/*
 * Mutable record holding the money and customer details for one transaction. It has its own id and
 * is linked to the transaction through transaction_id. Every amount (selling price, cost price,
 * discount, tax) is a String, so any arithmetic happens outside this class. Accessors only read
 * and write fields without checks, so unset strings remain null and unset ids remain 0.
 */
package ankit.inventory.ankitarora.inventorymanagementsimple.database;

public class TransactionPrice {

    private long id;
    /**
     * Defaults to 0, as long fields do, until setTransaction_id is called, so a zero here means
     * the link was never set.
     */
    private long transaction_id;
    /**
     * Selling and cost prices are separate fields, so a margin needs both parsed first; for
     * example, "12.50" and "10.00" must become numbers before the caller can get 2.50.
     */
    private String transaction_selling_price;
    /**
     * Discount and tax are free text; nothing here fixes whether they hold amounts or percentages.
     */
    private String transaction_discount;
    private String transaction_tax;
    /**
     * The invoice number is a string, so leading zeros or letters are kept exactly as set.
     */
    private String transaction_invoice_number;
    /**
     * The customer name, description, address and contact are stored directly on this object, one
     * set for each transaction.
     */
    private String transaction_customer_name;
    private String transaction_customer_description;
    private String transaction_customer_address;
    private String transaction_customer_contact;
    /**
     * Cost price is set and read on its own, independent of the selling price and other amounts.
     */
    private String transaction_cost_price;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(long transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getTransaction_selling_price() {
        return transaction_selling_price;
    }

    public void setTransaction_selling_price(String transaction_selling_price) {
        this.transaction_selling_price = transaction_selling_price;
    }

    public String getTransaction_discount() {
        return transaction_discount;
    }

    public void setTransaction_discount(String transaction_discount) {
        this.transaction_discount = transaction_discount;
    }

    public String getTransaction_tax() {
        return transaction_tax;
    }

    public void setTransaction_tax(String transaction_tax) {
        this.transaction_tax = transaction_tax;
    }


    public String getTransaction_invoice_number() {
        return transaction_invoice_number;
    }

    public void setTransaction_invoice_number(String transaction_invoice_number) {
        this.transaction_invoice_number = transaction_invoice_number;
    }

    public String getTransaction_customer_name() {
        return transaction_customer_name;
    }

    public void setTransaction_customer_name(String transaction_customer_name) {
        this.transaction_customer_name = transaction_customer_name;
    }

    public String getTransaction_customer_description() {
        return transaction_customer_description;
    }

    public void setTransaction_customer_description(String transaction_customer_description) {
        this.transaction_customer_description = transaction_customer_description;
    }

    public String getTransaction_customer_address() {
        return transaction_customer_address;
    }

    public void setTransaction_customer_address(String transaction_customer_address) {
        this.transaction_customer_address = transaction_customer_address;
    }

    public String getTransaction_customer_contact() {
        return transaction_customer_contact;
    }

    public void setTransaction_customer_contact(String transaction_customer_contact) {
        this.transaction_customer_contact = transaction_customer_contact;
    }

    public String getTransaction_cost_price() {
        return transaction_cost_price;
    }

    public void setTransaction_cost_price(String transaction_cost_price) {
        this.transaction_cost_price = transaction_cost_price;
    }
}
