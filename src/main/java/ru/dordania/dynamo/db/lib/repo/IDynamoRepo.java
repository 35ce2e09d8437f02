/*
 * Contract for the repository layer that turns query, index query, scan and conditional update
 * calls into typed entities of the caller's class.
 */
package ru.dordania.dynamo.db.lib.repo;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ConditionalOperator;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;

import java.util.Map;

/**
 * In the implementation shown, the fetch and scan methods return a map holding the converted item
 * list and the last evaluated key. A limit of 0 or less means no limit. The update methods return
 * null when the expected-value condition fails. Every class passed in must offer a public static
 * fromAttributes(Map) method.
 */
public interface IDynamoRepo {

	<T> Map<String, Object> fetchImpl(String tableName, Map<String, AttributeValue> exclusiveStartKey, Map<String, Condition> conditionMap, int limit, boolean useStrongConsistency, Map<String, Condition> queryFilter, Class<T> clazz);

	<T> T updateImplAndReturnNewOne(String tableName, Map<String, AttributeValue> key, Map<String, AttributeValueUpdate> updateItem, Map<String, ExpectedAttributeValue> expectedAttributeValue, ConditionalOperator conditionalOperator, Class<T> clazz);

	<T> T updateImplAndReturnOldOne(String tableName, Map<String, AttributeValue> key, Map<String, AttributeValueUpdate> updateItem, Map<String, ExpectedAttributeValue> expectedAttributeValue, ConditionalOperator conditionalOperator, Class<T> clazz);

	<T> Map<String, Object> fetchWithIndexImpl(String tableName, String indexName, boolean scanIndexForward, Map<String, AttributeValue> exclusiveStartKey, Map<String, Condition> conditionMap, int limit, boolean useStrongConsistency, Map<String, Condition> queryFilter, Class<T> clazz);

	<T> Map<String, Object> scanImpl(String tableName, Class<T> clazz);

}
