/*
 * Completed-transaction exception for a transaction that ended by rollback, carrying its id.
 */
package ru.dordania.dynamo.db.lib.exceptions;

public class TransactionRolledBackException extends TransactionCompletedException {
    public TransactionRolledBackException(String txId, String message) {
        super(txId, message);
    }
}
