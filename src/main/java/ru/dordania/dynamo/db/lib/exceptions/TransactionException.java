package ru.dordania.dynamo.db.lib.exceptions;

/**
 * Base for errors about one transaction, named by its id. Unchecked, like DynamoLibRuntimeException.
 */
public class TransactionException extends RuntimeException {

    /**
     * The id is kept as given; nothing checks it, so null stays null.
     */
    private final String txId;

    public TransactionException(String txId, String message) {
        super(message);
        this.txId = txId;
    }

    public String getTxId() {
        return txId;
    }
}
