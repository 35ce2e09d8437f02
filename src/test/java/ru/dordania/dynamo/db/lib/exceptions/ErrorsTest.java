/*
 * Checks that six service error codes fall into the expected categories, and that
 * AmazonServiceExceptions.decode and Errors.fromAmazonServiceException agree on every one of them.
 */
package ru.dordania.dynamo.db.lib.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazonaws.AmazonServiceException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ErrorsTest {

    @Test
    void serviceErrorCodesAreSortedIntoCategories() {
        // ValidationException is expected in DO_NOT_TOUCH, apart from the three codes that go to
        // SERVICE_ERROR.
        Map.of("ConditionalCheckFailedException", "CONDITIONAL_ERROR",
                "ProvisionedThroughputExceededException", "THROUGHPUT_ERROR",
                "InternalFailure", "SERVICE_ERROR",
                "InternalServerError", "SERVICE_ERROR",
                "ServiceUnavailableException", "SERVICE_ERROR",
                "ValidationException", "DO_NOT_TOUCH").forEach((code, category) -> {
            AmazonServiceException exception = new AmazonServiceException(code);
            // The constructor only sets the message, so the error code that the decoders read is
            // set separately.
            exception.setErrorCode(code);
            // Passing the code as the failure message shows which entry failed.
            assertEquals(category, AmazonServiceExceptions.decode(exception).name(), code);
            assertEquals(category, Errors.fromAmazonServiceException(exception).name(), code);
        });
    }
}
