/*
 * Read-only holder of one gift card transaction's amount, time text and store; Serializable, so it
 * can be passed whole.
 */
package re.touchwa.saporedimare.model;

/** A gift card transaction. */
public class Transaction implements java.io.Serializable {
    private double transactionamount;
    private String when = "";
    private String store = "";

    public double getTransactionamount() {
        return transactionamount;
    }

    public String getWhen() {
        return when;
    }

    public String getStore() {
        return store;
    }
}
