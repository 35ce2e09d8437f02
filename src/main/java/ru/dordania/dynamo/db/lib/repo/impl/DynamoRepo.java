/*
 * Repository that builds low-level query, scan and update requests, sends them through the
 * injected query/scan and put/get/delete services, and converts each returned item into an
 * instance of the caller's class. Conversion goes through the private fromAttributes, which finds
 * and reflectively invokes the class's static factory of that name. Read methods return a map with
 * the entity list and the last evaluated key for paging, while update methods return the single
 * converted item. Service failures other than a failed condition are rethrown as ServiceException
 * carrying the original message.
 */
package ru.dordania.dynamo.db.lib.repo.impl;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ConditionalOperator;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.google.inject.Inject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.commons.exceptions.ServiceException;
import ru.dordania.dynamo.db.lib.constants.DynamoConstants;
import ru.dordania.dynamo.db.lib.exceptions.AmazonServiceExceptions;
import ru.dordania.dynamo.db.lib.manage.interfaces.IPutGetDeleteDynamoDBService;
import ru.dordania.dynamo.db.lib.manage.interfaces.IQueryScanDynamoDBService;
import ru.dordania.dynamo.db.lib.repo.IDynamoRepo;

public class DynamoRepo implements IDynamoRepo {

  private static final Logger logger = LoggerFactory.getLogger(DynamoRepo.class);

  private final IPutGetDeleteDynamoDBService putGetDeleteService;
  private final IQueryScanDynamoDBService queryScanService;

  @Inject
  public DynamoRepo(IPutGetDeleteDynamoDBService putGetDeleteService, IQueryScanDynamoDBService queryScanService) {
    this.putGetDeleteService = putGetDeleteService;
    this.queryScanService = queryScanService;
  }

  /**
   * Queries the base table with the given key conditions. To page, pass the
   * QUERY_LAST_EVALUATED_KEY value from one result as exclusiveStartKey of the next call; it is
   * null once the last page has been read.
   */
  @Override
  public <T> Map<String, Object> fetchImpl(String tableName, Map<String, AttributeValue> exclusiveStartKey, Map<String, Condition> conditionMap, int limit, boolean useStrongConsistency, Map<String, Condition> queryFilter, Class<T> clazz) {

    logger.debug("fetchImpl : table name : [{}], exclusiveStartKey : [{}], conditionMap : [{}], limit : [{}], useStrongConsistency : [{}], query " +
        "filter : [{}], class : [{}]", tableName, exclusiveStartKey, conditionMap, limit, useStrongConsistency, queryFilter, clazz);

    QueryRequest queryRequest = new QueryRequest()
        .withTableName(tableName)
        .withKeyConditions(conditionMap)
        .withConsistentRead(useStrongConsistency);

    if (exclusiveStartKey != null) {
      queryRequest = queryRequest.withExclusiveStartKey(exclusiveStartKey);
    }

    // A limit of 0 or less leaves the request unlimited. With a filter, DynamoDB applies the limit
    // before filtering, so a page may hold fewer items than the limit.
    if (limit > 0) {
      queryRequest = queryRequest.withLimit(limit);
    }

    if (queryFilter != null) {
      queryRequest = queryRequest.withQueryFilter(queryFilter);
    }

    List<T> resultList = new ArrayList<>();

    try {

      // Strong consistency selects a different service method as well as setting ConsistentRead on
      // the request.
      QueryResult queryResult = useStrongConsistency ? queryScanService.queryWithStrongConsistency(queryRequest) : queryScanService.query(queryRequest);
      List<Map<String, AttributeValue>> items = queryResult.getItems();

      for (Map<String, AttributeValue> eachItem : items) {
        resultList.add(fromAttributes(eachItem, clazz));
      }

      // The map is built anew on each call. QUERY_RESULT_KEY holds a List of T and
      // QUERY_LAST_EVALUATED_KEY holds a key map or null, so callers must cast both.
      Map<String, Object> resultMap = new HashMap<>();
      resultMap.put(DynamoConstants.QUERY_RESULT_KEY, resultList);
      resultMap.put(DynamoConstants.QUERY_LAST_EVALUATED_KEY, queryResult.getLastEvaluatedKey());

      logger.debug("fetchImpl : return result with [{}] items and lastEvaluatedKey is null : [{}]", resultList.size(), queryResult.getLastEvaluatedKey());

      return resultMap;

    } catch (AmazonServiceException unhandled) {
      throw new ServiceException(unhandled.getMessage());
    }

  }

  /**
   * Issues one Scan of the whole table with no filter, limit or start key, and returns only what
   * that single response holds, with its last evaluated key alongside.
   */
  @Override
  public <T> Map<String, Object> scanImpl(String tableName, Class<T> clazz) {

    logger.debug("scan : table name : [{}],  class : [{}]", tableName, clazz);

    ScanRequest request = new ScanRequest(tableName);

    List<T> resultList = new ArrayList<>();

    try {

      ScanResult scanResult = queryScanService.scan(request);
      List<Map<String, AttributeValue>> items = scanResult.getItems();

      for (Map<String, AttributeValue> eachItem : items) {
        resultList.add(fromAttributes(eachItem, clazz));
      }

      Map<String, Object> resultMap = new HashMap<>();
      resultMap.put(DynamoConstants.QUERY_RESULT_KEY, resultList);
      resultMap.put(DynamoConstants.QUERY_LAST_EVALUATED_KEY, scanResult.getLastEvaluatedKey());

      logger.debug("scanImpl : return result with [{}] items and lastEvaluatedKey is null : [{}]", resultList.size(), scanResult.getLastEvaluatedKey());

      return resultMap;

    } catch (AmazonServiceException unhandled) {
      throw new ServiceException(unhandled.getMessage());
    }

  }

  /**
   * Works like fetchImpl but queries a secondary index; a scanIndexForward of false returns items
   * in descending sort-key order.
   */
  @Override
  public <T> Map<String, Object> fetchWithIndexImpl(String tableName, String indexName, boolean scanIndexForward,
                                                    Map<String, AttributeValue> exclusiveStartKey, Map<String, Condition> conditionMap, int limit,
                                                    boolean useStrongConsistency, Map<String, Condition> queryFilter, Class<T> clazz) {

    logger.debug("fetchWithIndexImpl : table name : {}, index name : {}, scanIndexForward : {}, exclusiveStartKey : {}, conditionMap : {}, limit " +
            ": {}, useStrongConsistency : {}, query filter : {}, class : {}", tableName, indexName, scanIndexForward, exclusiveStartKey, conditionMap, limit,
        useStrongConsistency, queryFilter, clazz);

    QueryRequest queryRequest = new QueryRequest()
        .withTableName(tableName)
        .withKeyConditions(conditionMap)
        .withIndexName(indexName)
        .withConsistentRead(useStrongConsistency)
        .withScanIndexForward(scanIndexForward);

    if (exclusiveStartKey != null) {
      queryRequest = queryRequest.withExclusiveStartKey(exclusiveStartKey);
    }

    if (limit > 0) {
      queryRequest = queryRequest.withLimit(limit);
    }

    // An empty filter map is treated like null and left off the request.
    if (queryFilter != null && !queryFilter.isEmpty()) {
      queryRequest = queryRequest.withQueryFilter(queryFilter);
    }

    List<T> resultList = new ArrayList<>();

    try {

      QueryResult queryResult = useStrongConsistency ? queryScanService.queryWithStrongConsistency(queryRequest) : queryScanService.query(queryRequest);

      List<Map<String, AttributeValue>> items = queryResult.getItems();

      for (Map<String, AttributeValue> eachItem : items) {
        resultList.add(fromAttributes(eachItem, clazz));
      }

      Map<String, Object> resultMap = new HashMap<>();
      resultMap.put(DynamoConstants.QUERY_RESULT_KEY, resultList);
      resultMap.put(DynamoConstants.QUERY_LAST_EVALUATED_KEY, queryResult.getLastEvaluatedKey());

      logger.debug("fetchImpl : return result with {} items and lastEvaluatedKey is null : {}", resultList.size(), queryResult.getLastEvaluatedKey());

      return resultMap;

    } catch (AmazonServiceException unhandled) {
      throw new ServiceException(unhandled.getMessage());
    }
  }

  /**
   * Conditional update that returns the item converted from what updateItemAndReturnNewOne gives
   * back. The expected values are combined with conditionalOperator when one is given; null leaves
   * the service default, which is AND.
   */
  @Override
  public <T> T updateImplAndReturnNewOne(String tableName, Map<String, AttributeValue> key, Map<String, AttributeValueUpdate> updateItem,
                                         Map<String, ExpectedAttributeValue> expectedAttributeValue, ConditionalOperator conditionalOperator,
                                         Class<T> clazz) {

    logger.debug("updateImplAndReturnNewOne : table name : [{}], key : [{}], update item : [{}], conditional operator : [{}], clazz : [{}]",
        tableName, key, updateItem, conditionalOperator, clazz);

    UpdateItemRequest request = new UpdateItemRequest()
        .withTableName(tableName)
        .withKey(key)
        .withAttributeUpdates(updateItem)
        .withExpected(expectedAttributeValue);

    if (conditionalOperator != null) {
      request = request.withConditionalOperator(conditionalOperator);
    }

    try {

      Map<String, AttributeValue> item = putGetDeleteService.updateItemAndReturnNewOne(request);

      return fromAttributes(item, clazz);

    } catch (AmazonServiceException unhandled) {
      // A failed condition is an expected outcome here, so it yields null instead of an exception;
      // callers must check for null before using the result.
      if (AmazonServiceExceptions.decode(unhandled) == AmazonServiceExceptions.Errors.CONDITIONAL_ERROR) {
        logger.debug("updateImpl : conditional error");
        return null;
      } else {
        throw new ServiceException(unhandled.getMessage());
      }
    }

  }

  /**
   * Mirror of updateImplAndReturnNewOne that converts the item returned by
   * updateItemAndReturnOldOne instead, with the same null result on a failed condition.
   */
  @Override
  public <T> T updateImplAndReturnOldOne(String tableName, Map<String, AttributeValue> key, Map<String, AttributeValueUpdate> updateItem,
                                         Map<String, ExpectedAttributeValue> expectedAttributeValue, ConditionalOperator conditionalOperator,
                                         Class<T> clazz) {

    logger.debug("updateImplAndReturnOldOne : table name : [{}], key : [{}], update item : [{}], conditional operator : [{}], clazz : [{}]",
        tableName, key, updateItem, conditionalOperator, clazz);

    UpdateItemRequest request = new UpdateItemRequest()
        .withTableName(tableName)
        .withKey(key)
        .withAttributeUpdates(updateItem)
        .withExpected(expectedAttributeValue);

    if (conditionalOperator != null) {
      request = request.withConditionalOperator(conditionalOperator);
    }

    try {

      Map<String, AttributeValue> item = putGetDeleteService.updateItemAndReturnOldOne(request);

      return fromAttributes(item, clazz);

    } catch (AmazonServiceException unhandled) {
      if (AmazonServiceExceptions.decode(unhandled) == AmazonServiceExceptions.Errors.CONDITIONAL_ERROR) {
        logger.debug("updateImplAndReturnOldOne : conditional error");
        return null;
      } else {
        throw new ServiceException(unhandled.getMessage());
      }
    }
  }

  // Builds the entity through its public static fromAttributes(Map) factory
  private <T> T fromAttributes(Map<String, AttributeValue> item, Class<T> clazz) {
    // getMethods lists public methods only, including inherited ones, and the loop takes the first
    // one named fromAttributes whatever its parameters are.
    Method[] methods = clazz.getMethods();

    Method method = null;

    for (Method eachMethod : methods) {

      if (eachMethod.getName().equals("fromAttributes")) {
        method = eachMethod;
        break;
      }

    }

    if (method == null) {
      throw new ServiceException("Unknown class : " + clazz);
    } else {

      try {
        // The null receiver requires the method to be static. Any failure inside the reflective
        // call, including one thrown by the factory itself, is reported as the same
        // ServiceException.
        return (T) method.invoke(null, item);
      } catch (Exception e) {
        throw new ServiceException("Error when try to invoke method : fromAttributes");
      }

    }
  }

}
