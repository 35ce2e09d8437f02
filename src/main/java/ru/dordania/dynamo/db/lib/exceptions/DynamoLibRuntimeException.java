/*
 * Unchecked exception with only a message, so callers need not declare it.
 */
package ru.dordania.dynamo.db.lib.exceptions;

public class DynamoLibRuntimeException extends  RuntimeException{

    public DynamoLibRuntimeException(String message) {
        super(message);
    }
}
