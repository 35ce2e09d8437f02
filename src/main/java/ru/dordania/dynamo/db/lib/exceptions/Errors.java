/*
 * Maps an AmazonServiceException to a category by its error code, checking the conditional,
 * throughput and service sets in that order and returning DO_NOT_TOUCH when none match.
 */
package ru.dordania.dynamo.db.lib.exceptions;

import com.amazonaws.AmazonServiceException;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

public enum Errors {

    CONDITIONAL_ERROR(Sets.newHashSet("ConditionalCheckFailedException")),
    THROUGHPUT_ERROR(Sets.newHashSet("ProvisionedThroughputExceededException")),
    SERVICE_ERROR(Sets.newHashSet("InternalFailure", "InternalServerError", "ServiceUnavailableException")),
    /**
     * The empty set means DO_NOT_TOUCH never matches by lookup and is only returned as the
     * fallback.
     */
    DO_NOT_TOUCH(new HashSet<String>());


    private Set<String> errorCodes;

    Errors(Set<String> errorCodes) {
        this.errorCodes = errorCodes;
    }

    /**
     * A null error code misses every HashSet and yields DO_NOT_TOUCH. For example,
     * "ServiceUnavailableException" yields SERVICE_ERROR.
     */
    public static Errors fromAmazonServiceException(AmazonServiceException exception) {

        if (CONDITIONAL_ERROR.errorCodes.contains(exception.getErrorCode())) {
            return CONDITIONAL_ERROR;
        }

        if (THROUGHPUT_ERROR.errorCodes.contains(exception.getErrorCode())) {
            return THROUGHPUT_ERROR;
        }

        if (SERVICE_ERROR.errorCodes.contains(exception.getErrorCode())) {
            return SERVICE_ERROR;
        }

        return DO_NOT_TOUCH;

    }
}
