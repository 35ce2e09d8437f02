package ru.dordania.dynamo.db.lib.manage.interfaces;

import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;

public interface IQueryScanDynamoDBService {
    /**
     * Always eventually consistent; the implementation overrides any consistency flag the caller
     * set.
     */
    QueryResult query(QueryRequest queryRequest);

    /**
     * After successful DynamoDB table update strong consistency read "sees" all successful DynamoDB writes which
     * happened before Dynamo table update.
     */
    QueryResult queryWithStrongConsistency(QueryRequest queryRequest);

    /**
     * Returns one page only; use LastEvaluatedKey to continue the scan.
     */
    ScanResult scan(ScanRequest scanRequest);
}
