/*
 * Carries out single-item DynamoDB operations through the injected client. Each method appends a
 * hyphen and the client's database name to the request's table name, logs that name, sets the
 * return-value or consistency option it stands for, sends the call, and returns only the attribute
 * map from the SDK result. The fluent setters change the caller's request in place, so each
 * request must arrive holding the bare table name.
 */
package ru.dordania.dynamo.db.lib.manage.impl;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.ReturnValue;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.google.inject.Inject;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.dynamo.db.lib.manage.AppDynamoDBClient;
import ru.dordania.dynamo.db.lib.manage.interfaces.IPutGetDeleteDynamoDBService;

public class PutGetDeleteDynamoDBService implements IPutGetDeleteDynamoDBService {

    private final static Logger logger = LoggerFactory.getLogger(PutGetDeleteDynamoDBService.class);
    /**
     * Injected client that both runs the calls and supplies the database name used as the table
     * suffix.
     */
    private final AppDynamoDBClient dbClient;

    @Inject
    public PutGetDeleteDynamoDBService(AppDynamoDBClient dbClient) {
        this.dbClient = dbClient;
    }

    @Override
	/**
	 * Deletes data using a DeleteItemRequest
	 * 
	 * @param deleteItemRequest
	 *            request for deleting item from database
	 */
	public Map<String, AttributeValue> deleteItemAndReturnOldOne(DeleteItemRequest deleteItemRequest) {
        // Builds the physical table name: table 'orders' with database name 'test' becomes
        // 'orders-test'. A null table name or database name makes concat throw
        // NullPointerException.
        String finalTableName = deleteItemRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("deleteItemAndReturnOldOne : from {}", finalTableName);
		// withTableName writes into the caller's object and returns it, so sending the same
		// request again would add the suffix twice. ALL_OLD returns the deleted item's attributes.
		deleteItemRequest = deleteItemRequest.withTableName(finalTableName)
                .withReturnValues(ReturnValue.ALL_OLD);
		return dbClient.deleteItem(deleteItemRequest).getAttributes();
	}

    @Override
    /**
     * Puts data using a PutItemRequest
     * 
     * @param putItemRequest
     *            request for putting item in database
     */
	public Map<String, AttributeValue> putItemAndReturnOldOne(PutItemRequest putItemRequest) {
        String finalTableName = putItemRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("putItemAndReturnOldOne : from {}", finalTableName);
		// With ALL_OLD, a put that overwrites an existing item returns that item's previous
		// attributes, and a put that creates a new item returns none.
		putItemRequest = putItemRequest.withTableName(finalTableName)
                .withReturnValues(ReturnValue.ALL_OLD);
		return dbClient.putItem(putItemRequest).getAttributes();
	}


    @Override
    public Map<String, AttributeValue> updateItemAndReturnOldOne(UpdateItemRequest updateItemRequest) {
        String finalTableName = updateItemRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("updateItemAndReturnOldOne : from {}", finalTableName);
        // ALL_OLD returns every attribute as it was before the update ran.
        updateItemRequest = updateItemRequest.withTableName(finalTableName)
                .withReturnValues(ReturnValue.ALL_OLD);
        return dbClient.updateItem(updateItemRequest).getAttributes();
    }

    @Override
    public Map<String, AttributeValue> updateItemAndReturnNewOne(UpdateItemRequest updateItemRequest) {
        String finalTableName = updateItemRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("updateItemAndReturnNewOne : from {}", finalTableName);
        // Same path as updateItemAndReturnOldOne except ALL_NEW, which returns every attribute
        // after the update.
        updateItemRequest = updateItemRequest.withTableName(finalTableName)
                .withReturnValues(ReturnValue.ALL_NEW);
        return dbClient.updateItem(updateItemRequest).getAttributes();
    }

    @Override
    /**
     * Gets data using a GetItemRequest
     * 
     * @param getItemRequest
     *            request for grab item from database
     */
	public Map<String, AttributeValue> getItem(GetItemRequest getItemRequest) {
        String finalTableName = getItemRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("getItem : from {}", finalTableName);
		// No consistency flag is set here, so the caller's flag or DynamoDB's default eventually
		// consistent read applies.
		getItemRequest = getItemRequest.withTableName(finalTableName);
		return dbClient.getItem(getItemRequest).getItem();
	}

    @Override
    public Map<String, AttributeValue> getItemWithStrongConsistency(GetItemRequest getItemRequest) {
        String finalTableName = getItemRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("getItemWithStrongConsistency : from {}", finalTableName);
        // Forces a strongly consistent read, overriding any flag the caller set.
        getItemRequest = getItemRequest.withTableName(finalTableName)
				.withConsistentRead(true);
		return dbClient.getItem(getItemRequest).getItem();
	}
}
