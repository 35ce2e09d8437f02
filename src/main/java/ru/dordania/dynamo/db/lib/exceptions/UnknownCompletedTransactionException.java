/*
 * A completed-transaction subtype beside the committed and rolled-back ones, passing id and
 * message through unchanged.
 */
package ru.dordania.dynamo.db.lib.exceptions;

public class UnknownCompletedTransactionException extends TransactionCompletedException {
    public UnknownCompletedTransactionException(String txId, String message) {
        super(txId, message);
    }
}
