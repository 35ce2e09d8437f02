/*
 * Contract for single-item DynamoDB operations: delete, put, plain and strongly consistent get,
 * and update. Each returns the item's attribute map rather than the full SDK result.
 */
package ru.dordania.dynamo.db.lib.manage.interfaces;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;

import java.util.Map;

public interface IPutGetDeleteDynamoDBService {

    Map<String, AttributeValue> deleteItemAndReturnOldOne(DeleteItemRequest deleteItemRequest);
    Map<String, AttributeValue> putItemAndReturnOldOne(PutItemRequest putItemRequest);
    Map<String, AttributeValue> getItem(GetItemRequest getItemRequest);

    /**
     * After successful DynamoDB update strong consistency read "sees" all successful DynamoDB writes which happened before Dynamo update.
     */
    Map<String, AttributeValue> getItemWithStrongConsistency(GetItemRequest getItemRequest);

    /**
     * The two update methods differ only in which attributes come back: those before the change,
     * or those after it.
     */
    Map<String, AttributeValue> updateItemAndReturnOldOne(UpdateItemRequest updateItemRequest);
    Map<String, AttributeValue> updateItemAndReturnNewOne(UpdateItemRequest updateItemRequest);
}
