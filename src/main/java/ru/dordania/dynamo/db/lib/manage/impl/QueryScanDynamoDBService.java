/*
 * Runs DynamoDB query and scan calls through the injected client after renaming the request's
 * table to the bare name plus a hyphen and the client's database name. Each method logs that name,
 * changes the caller's request object in place, and passes the SDK result back unchanged.
 */
package ru.dordania.dynamo.db.lib.manage.impl;

import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;
import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.dynamo.db.lib.manage.AppDynamoDBClient;
import ru.dordania.dynamo.db.lib.manage.interfaces.IQueryScanDynamoDBService;

public class QueryScanDynamoDBService implements IQueryScanDynamoDBService {

    private final static Logger logger = LoggerFactory.getLogger(QueryScanDynamoDBService.class);
    private final AppDynamoDBClient dbClient;

    @Inject
    public QueryScanDynamoDBService(AppDynamoDBClient dbClient) {
        this.dbClient = dbClient;
    }

    @Override
    public QueryResult query(QueryRequest queryRequest) {
        String finalTableName = queryRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("query : from table : {}", finalTableName);
        // Explicitly asks for an eventually consistent read, overriding a true flag the caller may
        // have set; queryWithStrongConsistency differs only by forcing true.
        queryRequest = queryRequest.withTableName(finalTableName).withConsistentRead(false);
        return dbClient.query(queryRequest);
    }

    @Override
    public QueryResult queryWithStrongConsistency(QueryRequest queryRequest) {
        String finalTableName = queryRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("queryWithStrongConsistency : from table : {}", finalTableName);
        queryRequest = queryRequest.withTableName(finalTableName).withConsistentRead(true);
        return dbClient.query(queryRequest);
    }

    @Override
    public ScanResult scan(ScanRequest scanRequest) {
        String finalTableName = scanRequest.getTableName().concat("-").concat(dbClient.getNameOfDatabase());
        logger.info("scan : from table : {}", finalTableName);
        // Scan keeps whatever consistency flag the caller set. As in the other methods, the suffix
        // is added again if the same request is sent twice.
        scanRequest  = scanRequest.withTableName(finalTableName);
        return dbClient.scan(scanRequest);
    }
}
