package re.touchwa.saporedimare.model;

import java.util.ArrayList;

/** A gift card of the customer: its code, balance and transactions. */
public class GiftCard implements java.io.Serializable {
    private String code = "";
    private double balance;
    private ArrayList<Transaction> transactions = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public double getBalance() {
        return balance;
    }

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }
}
