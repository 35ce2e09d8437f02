/*
 * Common parent for transactions that already finished, passing id and message upward.
 */
package ru.dordania.dynamo.db.lib.exceptions;

public class TransactionCompletedException extends TransactionException {
    public TransactionCompletedException(String txId, String message) {
        super(txId, message);
    }
}
