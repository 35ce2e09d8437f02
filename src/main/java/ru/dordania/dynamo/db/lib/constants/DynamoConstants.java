/*
 * String constants shared as sentinels and type tags by DynamoEntity's defaults, plus names for
 * capacity settings, an id attribute and query and scan result keys. Each value equals its field
 * name, except ID_ATTR_NAME, which is "ID".
 */
package ru.dordania.dynamo.db.lib.constants;

public class DynamoConstants {
    /**
     * Sentinels are plain strings compared by value, so a real key literally named
     * "WITHOUT_RANGE_KEY" would be read as absent.
     */
    public final static String WITHOUT_RANGE_KEY = "WITHOUT_RANGE_KEY";
    public final static String WITHOUT_SECONDARY_INDEX = "WITHOUT_SECONDARY_INDEX";

    public final static String SECONDARY_INDEX_TYPE_STRING = "SECONDARY_INDEX_TYPE_STRING";
    public final static String SECONDARY_INDEX_TYPE_NUMBER= "SECONDARY_INDEX_TYPE_NUMBER";

    public final static String RANGE_KEY_TYPE_STRING= "RANGE_KEY_TYPE_STRING";
    public final static String RANGE_KEY_TYPE_NUMBER = "RANGE_KEY_TYPE_NUMBER";

    public final static String WRITE_CAP_NAME = "WRITE_CAP_NAME";
    public final static String READ_CAP_NAME = "READ_CAP_NAME";

    public final static String ID_ATTR_NAME = "ID";

    public final static String QUERY_RESULT_KEY = "QUERY_RESULT_KEY";
    public final static String QUERY_LAST_EVALUATED_KEY = "QUERY_LAST_EVALUATED_KEY";

    public final static String SCAN_RESULT_KEY = "SCAN_RESULT_KEY";
    public final static String SCAN_LAST_EVALUATED_KEY = "SCAN_LAST_EVALUATED_KEY";


}
