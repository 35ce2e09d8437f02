/*
 * Sorts low-level service failures into a small set of categories by their error code, so callers
 * can branch on the kind of failure instead of matching code strings.
 */
package ru.dordania.dynamo.db.lib.exceptions;

import com.amazonaws.AmazonServiceException;

import java.util.HashMap;
import java.util.Map;

public class AmazonServiceExceptions {

	public enum Errors {
		CONDITIONAL_ERROR, THROUGHPUT_ERROR, SERVICE_ERROR, DO_NOT_TOUCH
	}

	private static final Map<String, Errors> enumerated = new HashMap<String, AmazonServiceExceptions.Errors>(7) {{

		put("ConditionalCheckFailedException", Errors.CONDITIONAL_ERROR);
		put("ProvisionedThroughputExceededException", Errors.THROUGHPUT_ERROR);
		put("InternalFailure", Errors.SERVICE_ERROR);
		put("InternalServerError", Errors.SERVICE_ERROR);
		put("ServiceUnavailableException", Errors.SERVICE_ERROR);

	}};

	public static Errors decode(AmazonServiceException exception) {

		Errors error = enumerated.get(exception.getErrorCode());

		// Any code not in the table, including a null code, falls through to DO_NOT_TOUCH.
		return (error != null) ? error : Errors.DO_NOT_TOUCH;
	}

}
