/*
 * Completed-transaction exception for a transaction that ended by commit, carrying its id.
 */
package ru.dordania.dynamo.db.lib.exceptions;

public class TransactionCommittedException extends TransactionCompletedException {
    public TransactionCommittedException(String txId, String message) {
        super(txId, message);
    }
}
