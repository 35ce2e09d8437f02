/*
 * Runtime-visible annotation on a type that declares a table's layout: a required table name,
 * initial and max read/write capacity values, an optional range key, five local secondary index
 * slots and five global secondary index slots. Annotation elements cannot be null, so each unused
 * key or index keeps a sentinel default from DynamoConstants. Code reading the annotation must
 * compare names against WITHOUT_RANGE_KEY or WITHOUT_SECONDARY_INDEX to tell a set slot from an
 * empty one. Every numeric element defaults to 1.
 */
package ru.dordania.dynamo.db.lib.annotation;

import ru.dordania.dynamo.db.lib.constants.DynamoConstants;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RUNTIME retention keeps the annotation readable through reflection such as Class.getAnnotation,
 * and the TYPE target allows it only on classes, interfaces and enums.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DynamoEntity {
    /**
     * tableName has no default, so every use of the annotation must supply it or compilation
     * fails.
     */
    String tableName();
    long initialReadCap() default 1;
    long initialWriteCap() default 1;
    long maxReadCap() default 1;
    long maxWriteCap() default 1;
    /**
     * The range key type defaults to RANGE_KEY_TYPE_STRING even when no range key is set, so the
     * type only matters when the name differs from WITHOUT_RANGE_KEY.
     */
    String rangeKeyName() default DynamoConstants.WITHOUT_RANGE_KEY;
    String rangeKeyType() default DynamoConstants.RANGE_KEY_TYPE_STRING;
    /**
     * Each local index slot is a name and type pair, and a slot counts as empty while its name
     * equals WITHOUT_SECONDARY_INDEX. Nothing here stops slot 3 from being set while slot 1 is
     * empty.
     */
    String localSecondaryIndex_1() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String localSecondaryIndexType_1() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String localSecondaryIndex_2() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String localSecondaryIndexType_2() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String localSecondaryIndex_3() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String localSecondaryIndexType_3() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String localSecondaryIndex_4() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String localSecondaryIndexType_4() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String localSecondaryIndex_5() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String localSecondaryIndexType_5() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;

    /**
     * Each global index slot has nine elements. The name, hash key and range key all default to
     * the same sentinel, so an index with a hash key but no range key keeps
     * WITHOUT_SECONDARY_INDEX as its range key.
     */
    String globalSecondaryIndexName_1() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashKey_1() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashType_1() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String globalSecondaryIndexRangeKey_1() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexRangeType_1() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    long globalSecondaryIndexInitialReadCap_1() default 1;
    long globalSecondaryIndexInitialWriteCap_1() default 1;
    long globalSecondaryIndexMaxReadCap_1() default 1;
    long globalSecondaryIndexMaxWriteCap_1() default 1;

    /**
     * Global slots 2 to 5 repeat slot 1's layout and defaults exactly.
     */
    String globalSecondaryIndexName_2() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashKey_2() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashType_2() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String globalSecondaryIndexRangeKey_2() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexRangeType_2() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    long globalSecondaryIndexInitialReadCap_2() default 1;
    long globalSecondaryIndexInitialWriteCap_2() default 1;
    long globalSecondaryIndexMaxReadCap_2() default 1;
    long globalSecondaryIndexMaxWriteCap_2() default 1;

    String globalSecondaryIndexName_3() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashKey_3() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashType_3() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String globalSecondaryIndexRangeKey_3() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexRangeType_3() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    long globalSecondaryIndexInitialReadCap_3() default 1;
    long globalSecondaryIndexInitialWriteCap_3() default 1;
    long globalSecondaryIndexMaxReadCap_3() default 1;
    long globalSecondaryIndexMaxWriteCap_3() default 1;

    String globalSecondaryIndexName_4() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashKey_4() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashType_4() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String globalSecondaryIndexRangeKey_4() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexRangeType_4() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    long globalSecondaryIndexInitialReadCap_4() default 1;
    long globalSecondaryIndexInitialWriteCap_4() default 1;
    long globalSecondaryIndexMaxReadCap_4() default 1;
    long globalSecondaryIndexMaxWriteCap_4() default 1;

    String globalSecondaryIndexName_5() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashKey_5() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexHashType_5() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    String globalSecondaryIndexRangeKey_5() default DynamoConstants.WITHOUT_SECONDARY_INDEX;
    String globalSecondaryIndexRangeType_5() default DynamoConstants.SECONDARY_INDEX_TYPE_STRING;
    long globalSecondaryIndexInitialReadCap_5() default 1;
    long globalSecondaryIndexInitialWriteCap_5() default 1;
    long globalSecondaryIndexMaxReadCap_5() default 1;
    long globalSecondaryIndexMaxWriteCap_5() default 1;
}
