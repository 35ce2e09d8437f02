/*
 * Transaction exception for a missing transaction, with the fixed message "Transaction not found".
 */
package ru.dordania.dynamo.db.lib.exceptions;

public class TransactionNotFoundException extends TransactionException {
    public TransactionNotFoundException(String txId) {
        super(txId, "Transaction not found");
    }
}
