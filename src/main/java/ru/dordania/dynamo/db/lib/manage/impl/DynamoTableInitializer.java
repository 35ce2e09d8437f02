/*
 * Creates DynamoDB tables for classes annotated with DynamoEntity and raises the provisioned
 * capacity of existing tables in doubling steps. On construction it lists every table the client
 * returns, with its read and write capacity. addEntityClass then reads the annotation and appends
 * the database name to the table name. It builds and sends a create request only when that full
 * name is not already in the map. Table creation assembles the key schema, the attribute
 * definitions and up to five local and five global secondary indexes, all sharing one attribute
 * definition list, and both creation and each capacity step block until the table is active again.
 */
package ru.dordania.dynamo.db.lib.manage.impl;

import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.CreateTableRequest;
import com.amazonaws.services.dynamodbv2.model.DescribeTableRequest;
import com.amazonaws.services.dynamodbv2.model.GlobalSecondaryIndex;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ListTablesRequest;
import com.amazonaws.services.dynamodbv2.model.ListTablesResult;
import com.amazonaws.services.dynamodbv2.model.LocalSecondaryIndex;
import com.amazonaws.services.dynamodbv2.model.Projection;
import com.amazonaws.services.dynamodbv2.model.ProjectionType;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughput;
import com.amazonaws.services.dynamodbv2.model.ScalarAttributeType;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.amazonaws.services.dynamodbv2.model.UpdateTableRequest;
import com.amazonaws.services.dynamodbv2.util.Tables;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.dynamo.db.lib.annotation.DynamoEntity;
import ru.dordania.dynamo.db.lib.constants.DynamoConstants;
import ru.dordania.dynamo.db.lib.exceptions.DynamoLibRuntimeException;
import ru.dordania.dynamo.db.lib.manage.AppDynamoDBClient;
import ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer;

/**
 * Both maps are plain HashMaps that addEntityClass changes without synchronization, and the table
 * map is filled by network calls in the constructor.
 */
public class DynamoTableInitializer implements IDynamoTableInitializer {
	private final static Logger logger = LoggerFactory.getLogger(DynamoTableInitializer.class);
	private final AppDynamoDBClient dbClient;
	/**
	 * Keyed by full table name (base name, dash, database name); each value maps READ_CAP_NAME and
	 * WRITE_CAP_NAME to the capacity units last known for that table.
	 */
	private final Map<String, Map<String, Long>> currentTablePropertieMap;
	/**
	 * Maps the base table name from the annotation to its range key name; if a second class has
	 * the same base name, its entry replaces the earlier one.
	 */
	private final Map<String, String> tableNameToRangeKeyNameMap;

	/**
	 * Guice supplies the client, and construction already talks to DynamoDB: with 25 visible
	 * tables it issues three ListTables calls (10, 10 and 5 names) and 25 DescribeTable calls.
	 */
	@Inject 
	public DynamoTableInitializer(AppDynamoDBClient appDynamoDBClient) {
		dbClient = appDynamoDBClient;
		tableNameToRangeKeyNameMap = new HashMap<String, String>();
		
		// The snapshot of existing tables is taken once, during construction; addEntityClass adds
		// the tables it creates, so a second entity class with the same final name finds its table.
		currentTablePropertieMap = listTablesWithProperties();
	}

	/* (non-Javadoc)
	 * @see ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer#getInitialReadCap(java.lang.Class)
	 */
	@Override
	public <T> long getInitialReadCap(Class<T> clazz) {
		// The class must carry DynamoEntity; unlike addEntityClass there is no null check here, so
		// an unannotated class ends in a NullPointerException.
		return clazz.getAnnotation(DynamoEntity.class).initialReadCap();
	}
	
	/* (non-Javadoc)
	 * @see ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer#getInitialWriteCap(java.lang.Class)
	 */
	@Override
	public <T> long getInitialWriteCap(Class<T> clazz) {
		// Same precondition as getInitialReadCap: the DynamoEntity annotation must be present on
		// the class.
		return clazz.getAnnotation(DynamoEntity.class).initialWriteCap();
	}
	
	/* (non-Javadoc)
	 * @see ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer#addEntityClass(java.lang.Class)
	 */
	@Override
	public <T> void addEntityClass(Class<T> clazz) {
		logger.info("Add dynamo entity class : " + clazz.getName());

		
		// Rejects unannotated classes before any map is touched, so nothing is recorded for them.
		if (clazz.getAnnotation(DynamoEntity.class) == null) {
			throw new DynamoLibRuntimeException(clazz.getName() + " is not the DynamoEntity");
		}

		DynamoEntity dbEntity = clazz.getAnnotation(DynamoEntity.class);
		
		String tableName = dbEntity.tableName();
		String rangeKeyName = dbEntity.rangeKeyName(); 
		// Recorded before the existence check, so the range key name is stored whether the table
		// is new or already present.
		tableNameToRangeKeyNameMap.put(tableName, rangeKeyName);
		String rangeKeyType = dbEntity.rangeKeyType();
		long initialReadCap = dbEntity.initialReadCap();
		long initialWriteCap = dbEntity.initialWriteCap();
		
		// The physical name joins the annotation name and the database name with a dash, e.g. base
		// name orders and database test give orders-test; the existence map and DynamoDB both use
		// this full name.
		String finalTableName = tableName.concat("-").concat(dbClient.getNameOfDatabase());
		
		// An existing table is neither created nor altered here; capacity changes happen only
		// through updateTable.
		if (currentTablePropertieMap.get(finalTableName) != null){
			currentTablePropertieMap.get(finalTableName).get(DynamoConstants.READ_CAP_NAME).longValue();
			currentTablePropertieMap.get(finalTableName).get(DynamoConstants.WRITE_CAP_NAME).longValue();
		}
		else {
			logger.info("Creating table with finalTableName : " + finalTableName);
			// Passes every annotation slot, including unused ones; createTable and its helpers
			// decide per slot whether WITHOUT_SECONDARY_INDEX turns it off. The call returns only
			// after the table is active.
			createTable(finalTableName, rangeKeyName, rangeKeyType, 
					dbEntity.localSecondaryIndex_1(), dbEntity.localSecondaryIndexType_1(),
					dbEntity.localSecondaryIndex_2(), dbEntity.localSecondaryIndexType_2(),
					dbEntity.localSecondaryIndex_3(), dbEntity.localSecondaryIndexType_3(),
					dbEntity.localSecondaryIndex_4(), dbEntity.localSecondaryIndexType_4(),
					dbEntity.localSecondaryIndex_5(), dbEntity.localSecondaryIndexType_5(),
					initialReadCap, initialWriteCap,
					dbEntity.globalSecondaryIndexName_1(), dbEntity.globalSecondaryIndexHashKey_1(), dbEntity.globalSecondaryIndexHashType_1(), dbEntity.globalSecondaryIndexRangeKey_1(),
									dbEntity.globalSecondaryIndexRangeType_1(), dbEntity.globalSecondaryIndexInitialReadCap_1(), dbEntity.globalSecondaryIndexInitialWriteCap_1(),
					dbEntity.globalSecondaryIndexName_2(), dbEntity.globalSecondaryIndexHashKey_2(), dbEntity.globalSecondaryIndexHashType_2(), dbEntity.globalSecondaryIndexRangeKey_2(),
									dbEntity.globalSecondaryIndexRangeType_2(), dbEntity.globalSecondaryIndexInitialReadCap_2(), dbEntity.globalSecondaryIndexInitialWriteCap_2(),
					dbEntity.globalSecondaryIndexName_3(), dbEntity.globalSecondaryIndexHashKey_3(), dbEntity.globalSecondaryIndexHashType_3(), dbEntity.globalSecondaryIndexRangeKey_3(),
									dbEntity.globalSecondaryIndexRangeType_3(), dbEntity.globalSecondaryIndexInitialReadCap_3(), dbEntity.globalSecondaryIndexInitialWriteCap_3(),
					dbEntity.globalSecondaryIndexName_4(), dbEntity.globalSecondaryIndexHashKey_4(), dbEntity.globalSecondaryIndexHashType_4(), dbEntity.globalSecondaryIndexRangeKey_4(),
									dbEntity.globalSecondaryIndexRangeType_4(), dbEntity.globalSecondaryIndexInitialReadCap_4(), dbEntity.globalSecondaryIndexInitialWriteCap_4(),
					dbEntity.globalSecondaryIndexName_5(), dbEntity.globalSecondaryIndexHashKey_5(), dbEntity.globalSecondaryIndexHashType_5(), dbEntity.globalSecondaryIndexRangeKey_5(),
									dbEntity.globalSecondaryIndexRangeType_5(), dbEntity.globalSecondaryIndexInitialReadCap_5(), dbEntity.globalSecondaryIndexInitialWriteCap_5()
					);
			// Stores the annotation capacities in the same shape listTablesWithProperties builds
			// from DescribeTable, so entries for created and discovered tables read alike.
			Map<String, Long> capResult = new HashMap<String, Long>();
			capResult.put(DynamoConstants.READ_CAP_NAME, initialReadCap);
			capResult.put(DynamoConstants.WRITE_CAP_NAME, initialWriteCap);
			currentTablePropertieMap.put(finalTableName, capResult);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer#getTableName(java.lang.Class)
	 */
	@Override
	public <T> String getTableName(Class<T> clazz) {
		// Returns the base name from the annotation, without the dash and database suffix that
		// addEntityClass appends for the physical table.
		if (clazz.getAnnotation(DynamoEntity.class) == null) {
			throw new DynamoLibRuntimeException(clazz.getName() + " is not the dynamo entity");
		}
		
		return clazz.getAnnotation(DynamoEntity.class).tableName();
	}
	
	private GlobalSecondaryIndex createGlobalSecondaryIndex(String gsiName, String gsiHashKeyName, 
			String gsiHashKeyType, String gsiRangeKeyName, String gsiRangeKeyType, Long gsiReadCap, 
			Long gsiWriteCap, List<AttributeDefinition> attributeDefinitionList) {
		// A slot is off when either its name or its hash key equals WITHOUT_SECONDARY_INDEX;
		// returning null tells createTable to skip it.
		if (gsiName.equals(DynamoConstants.WITHOUT_SECONDARY_INDEX) || gsiHashKeyName.equals(DynamoConstants.WITHOUT_SECONDARY_INDEX))
			return null;
		
		// Only SECONDARY_INDEX_TYPE_NUMBER gives a numeric attribute; any other type string yields
		// a string attribute.
		ScalarAttributeType gsiHashIndexType = ScalarAttributeType.S;
		if (gsiHashKeyType.equals(DynamoConstants.SECONDARY_INDEX_TYPE_NUMBER)){
			gsiHashIndexType = ScalarAttributeType.N;
		}
		
		AttributeDefinition gsiHashIndexDefinition = new AttributeDefinition().withAttributeName(gsiHashKeyName)
			       .withAttributeType(gsiHashIndexType);
		// The list is shared with the table key and the other indexes; contains compares name and
		// type together, so an attribute another index already defined the same way is not added
		// twice.
		if(!attributeDefinitionList.contains(gsiHashIndexDefinition)) {
			attributeDefinitionList.add(gsiHashIndexDefinition);
		}

		// Throughput comes from this slot's own capacities, not the table's, and the projection
		// copies all attributes into the index.
		GlobalSecondaryIndex gsi = new GlobalSecondaryIndex().withIndexName(gsiName)
		   .withProvisionedThroughput(new ProvisionedThroughput().withReadCapacityUnits(gsiReadCap).withWriteCapacityUnits(gsiWriteCap))
		   .withProjection(new Projection().withProjectionType("ALL"));
		
		ArrayList<KeySchemaElement> indexKeySchema = new ArrayList<KeySchemaElement>();
		// The HASH element goes first and RANGE second, the order DynamoDB expects in a key
		// schema.
		indexKeySchema.add(new KeySchemaElement().withAttributeName(gsiHashKeyName).withKeyType(KeyType.HASH)); 
		// The range part is optional: when the range key name is WITHOUT_SECONDARY_INDEX, the
		// index has a hash key only and its range type string is ignored.
		if (!gsiRangeKeyName.equals(DynamoConstants.WITHOUT_SECONDARY_INDEX)){
			ScalarAttributeType gsiRangeIndexType = ScalarAttributeType.S;
			if (gsiRangeKeyType.equals(DynamoConstants.SECONDARY_INDEX_TYPE_NUMBER)){
				gsiRangeIndexType = ScalarAttributeType.N;
			}
			
			AttributeDefinition gsiRangeIndexDefinition = new AttributeDefinition().withAttributeName(gsiRangeKeyName)
				       .withAttributeType(gsiRangeIndexType);
			if(!attributeDefinitionList.contains(gsiRangeIndexDefinition)) {
				attributeDefinitionList.add(gsiRangeIndexDefinition);
			}
			
			indexKeySchema.add(new KeySchemaElement().withAttributeName(gsiRangeKeyName).withKeyType(KeyType.RANGE));
		}
		gsi.setKeySchema(indexKeySchema);
		
		return gsi;
	}
	
	/**
	 * Builds one local index when the slot is on and appends it to the caller's list instead of
	 * returning it. The index name doubles as its range attribute name, and the hash part is the
	 * table's own hash element, so the index shares the table's partition key.
	 */
	private void createLocalSecondaryIndex(String localSecondaryIndexName, String localSecondaryIndexType, KeySchemaElement keySchemaElement, List<AttributeDefinition> attributeDefinitionList
										 , List<LocalSecondaryIndex> localSecondaryIndexes){
		if (!localSecondaryIndexName.equals(DynamoConstants.WITHOUT_SECONDARY_INDEX)){
			ScalarAttributeType indexType = ScalarAttributeType.S;
			if (localSecondaryIndexType.equals(DynamoConstants.SECONDARY_INDEX_TYPE_NUMBER)){
				indexType = ScalarAttributeType.N;
			}
			
			AttributeDefinition localIndexDefinition = new AttributeDefinition().withAttributeName(localSecondaryIndexName)
				       .withAttributeType(indexType);
			if(!attributeDefinitionList.contains(localIndexDefinition)) {
				attributeDefinitionList.add(localIndexDefinition);
			}
			
			List<KeySchemaElement> indexKeySchema = new ArrayList<KeySchemaElement>();
			// Reuses the same KeySchemaElement object that sits in the table's key list as the
			// index HASH entry.
			indexKeySchema.add(keySchemaElement);
			KeySchemaElement localIndex = new KeySchemaElement().withAttributeName(localSecondaryIndexName)
					.withKeyType(KeyType.RANGE);  
			indexKeySchema.add(localIndex);

			// ProjectionType.ALL here matches the plain string ALL used for the global indexes.
			Projection projection = new Projection().withProjectionType(ProjectionType.ALL);
			LocalSecondaryIndex localSecondaryIndex = new LocalSecondaryIndex().withIndexName(localSecondaryIndexName)
			           .withKeySchema(indexKeySchema).withProjection(projection);
			localSecondaryIndexes.add(localSecondaryIndex);
		}		
	}
	
	/**
	 * Assembles one CreateTableRequest from the flattened annotation values and sends it. The hash
	 * key is fixed: every table is keyed by ID_ATTR_NAME as a string, and only the range key, the
	 * indexes and the capacities vary per entity.
	 */
	private void createTable(String finalTableName, String rangeKeyName, String rangeKeyType,
			String localSecondaryIndexName_1, String localSecondaryIndexType_1,
			String localSecondaryIndexName_2, String localSecondaryIndexType_2,
			String localSecondaryIndexName_3, String localSecondaryIndexType_3,
			String localSecondaryIndexName_4, String localSecondaryIndexType_4,
			String localSecondaryIndexName_5, String localSecondaryIndexType_5,
			long readCap, long writeCap,
			String globalSecondaryIndexName_1, String globalSecondaryIndexHashKey_1, String globalSecondaryIndexHashType_1, String globalSecondaryIndexRangeKey_1,
		    String globalSecondaryIndexRangeType_1, long globalSecondaryIndexInitialReadCap_1, long globalSecondaryIndexInitialWriteCap_1,
		    String globalSecondaryIndexName_2, String globalSecondaryIndexHashKey_2, String globalSecondaryIndexHashType_2, String globalSecondaryIndexRangeKey_2,
		    String globalSecondaryIndexRangeType_2, long globalSecondaryIndexInitialReadCap_2, long globalSecondaryIndexInitialWriteCap_2,
		    String globalSecondaryIndexName_3, String globalSecondaryIndexHashKey_3, String globalSecondaryIndexHashType_3, String globalSecondaryIndexRangeKey_3,
		    String globalSecondaryIndexRangeType_3, long globalSecondaryIndexInitialReadCap_3, long globalSecondaryIndexInitialWriteCap_3,
		    String globalSecondaryIndexName_4, String globalSecondaryIndexHashKey_4, String globalSecondaryIndexHashType_4, String globalSecondaryIndexRangeKey_4, 
		    String globalSecondaryIndexRangeType_4, long globalSecondaryIndexInitialReadCap_4, long globalSecondaryIndexInitialWriteCap_4,
		    String globalSecondaryIndexName_5, String globalSecondaryIndexHashKey_5, String globalSecondaryIndexHashType_5, String globalSecondaryIndexRangeKey_5, 
		    String globalSecondaryIndexRangeType_5, long globalSecondaryIndexInitialReadCap_5, long globalSecondaryIndexInitialWriteCap_5
			) {
		logger.info("createTable() : table : " + finalTableName);
		
		List<KeySchemaElement> keys = new ArrayList<KeySchemaElement>();
		List<AttributeDefinition> attributeDefinitionList = new ArrayList<AttributeDefinition>();
		KeySchemaElement keySchemaElement = new KeySchemaElement()
		 				.withKeyType(KeyType.HASH)
		 				.withAttributeName(DynamoConstants.ID_ATTR_NAME);  
		keys.add(keySchemaElement);   
		AttributeDefinition attributeDefinition = new AttributeDefinition()
                .withAttributeName(DynamoConstants.ID_ATTR_NAME)
                .withAttributeType(ScalarAttributeType.S);
		attributeDefinitionList.add(attributeDefinition);
		
		List<LocalSecondaryIndex> localSecondaryIndexes = new ArrayList<LocalSecondaryIndex>();
		
		// With WITHOUT_RANGE_KEY the table has a hash key only, its range type is ignored and all
		// five local index slots are skipped.
		if (!rangeKeyName.equals(DynamoConstants.WITHOUT_RANGE_KEY)) {
			KeySchemaElement rangeSchemaElement = new KeySchemaElement()
				.withKeyType(KeyType.RANGE) //Sort/range key
				.withAttributeName(rangeKeyName); 
			keys.add(rangeSchemaElement);			
			
			ScalarAttributeType keyType = ScalarAttributeType.S;
			// Only RANGE_KEY_TYPE_NUMBER gives a numeric range key; any other value gives a string
			// key.
			if (rangeKeyType.equals(DynamoConstants.RANGE_KEY_TYPE_NUMBER)){
				keyType = ScalarAttributeType.N;
			}
			
			AttributeDefinition rangeAttributeDefinition = new AttributeDefinition()
                .withAttributeName(rangeKeyName)
                .withAttributeType(keyType);
			// Added without a contains check because at this point the list holds only the hash
			// definition; the index helpers that run next check against both.
			attributeDefinitionList.add(rangeAttributeDefinition);
			
			// local secondary indexes are only created for tables with a range key
			createLocalSecondaryIndex(localSecondaryIndexName_1, localSecondaryIndexType_1, keySchemaElement, attributeDefinitionList, localSecondaryIndexes);
			createLocalSecondaryIndex(localSecondaryIndexName_2, localSecondaryIndexType_2, keySchemaElement, attributeDefinitionList, localSecondaryIndexes);
			createLocalSecondaryIndex(localSecondaryIndexName_3, localSecondaryIndexType_3, keySchemaElement, attributeDefinitionList, localSecondaryIndexes);
			createLocalSecondaryIndex(localSecondaryIndexName_4, localSecondaryIndexType_4, keySchemaElement, attributeDefinitionList, localSecondaryIndexes);
			createLocalSecondaryIndex(localSecondaryIndexName_5, localSecondaryIndexType_5, keySchemaElement, attributeDefinitionList, localSecondaryIndexes);
		}
		
		// Global indexes are allowed with or without a range key. Slots are built in order 1 to 5
		// and null results are dropped, so the request lists only the enabled slots, in slot
		// order.
		List<GlobalSecondaryIndex> globalSecondaryIndexList = new ArrayList<GlobalSecondaryIndex>();
		GlobalSecondaryIndex gsi = createGlobalSecondaryIndex(globalSecondaryIndexName_1, globalSecondaryIndexHashKey_1, globalSecondaryIndexHashType_1,
				globalSecondaryIndexRangeKey_1, globalSecondaryIndexRangeType_1, globalSecondaryIndexInitialReadCap_1,
				globalSecondaryIndexInitialWriteCap_1, attributeDefinitionList);
		if (gsi != null){
			globalSecondaryIndexList.add(gsi);
		}
		
		gsi = createGlobalSecondaryIndex(globalSecondaryIndexName_2, globalSecondaryIndexHashKey_2, globalSecondaryIndexHashType_2,
				globalSecondaryIndexRangeKey_2, globalSecondaryIndexRangeType_2, globalSecondaryIndexInitialReadCap_2,
				globalSecondaryIndexInitialWriteCap_2, attributeDefinitionList);
		if (gsi != null){
			globalSecondaryIndexList.add(gsi);
		}
		
		gsi = createGlobalSecondaryIndex(globalSecondaryIndexName_3, globalSecondaryIndexHashKey_3, globalSecondaryIndexHashType_3,
				globalSecondaryIndexRangeKey_3, globalSecondaryIndexRangeType_3, globalSecondaryIndexInitialReadCap_3,
				globalSecondaryIndexInitialWriteCap_3, attributeDefinitionList);
		if (gsi != null){
			globalSecondaryIndexList.add(gsi);
		}
		
		gsi = createGlobalSecondaryIndex(globalSecondaryIndexName_4, globalSecondaryIndexHashKey_4, globalSecondaryIndexHashType_4,
				globalSecondaryIndexRangeKey_4, globalSecondaryIndexRangeType_4, globalSecondaryIndexInitialReadCap_4,
				globalSecondaryIndexInitialWriteCap_4, attributeDefinitionList);
		if (gsi != null){
			globalSecondaryIndexList.add(gsi);
		}
		
		gsi = createGlobalSecondaryIndex(globalSecondaryIndexName_5, globalSecondaryIndexHashKey_5, globalSecondaryIndexHashType_5,
				globalSecondaryIndexRangeKey_5, globalSecondaryIndexRangeType_5, globalSecondaryIndexInitialReadCap_5,
				globalSecondaryIndexInitialWriteCap_5, attributeDefinitionList);
		if (gsi != null){
			globalSecondaryIndexList.add(gsi);
		}
		
		
		// Table throughput comes from the annotation's initial capacities, while each global index
		// carries its own.
		ProvisionedThroughput throughput = new ProvisionedThroughput().withReadCapacityUnits(readCap)
				.withWriteCapacityUnits(writeCap);

		CreateTableRequest createTableRequest = new CreateTableRequest().withTableName(finalTableName).withKeySchema(keys)
				.withAttributeDefinitions(attributeDefinitionList).withProvisionedThroughput(throughput);
		// Index lists are attached only when they have entries, so a table without indexes sends a
		// request with neither field set.
		if (localSecondaryIndexes != null && !localSecondaryIndexes.isEmpty()) {
			createTableRequest = createTableRequest.withLocalSecondaryIndexes(localSecondaryIndexes);
		}
		if (!globalSecondaryIndexList.isEmpty()) {
			createTableRequest = createTableRequest.withGlobalSecondaryIndexes(globalSecondaryIndexList);
		}

		// DynamoDB creates tables asynchronously; dbClient is handed to the SDK helper, which
		// blocks until the table reports active, so addEntityClass returns only once the table is
		// usable.
		dbClient.createTable(createTableRequest);
		Tables.waitForTableToBecomeActive(dbClient, finalTableName);

	}
	
	/* (non-Javadoc)
	 * @see ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer#updateTable(java.lang.String, long, long, long, long)
	 */
	@Override
	public void updateTable(String finalTableName, long readCap, long writeCap, long oldReadCap, long oldWriteCap) {

		// These working copies step from the old capacities toward the targets, while the
		// parameters stay fixed for the loop test.
		long tmpReadCap = oldReadCap;
		long tmpWriteCap = oldWriteCap;
		// Raises capacity from the old values toward the targets, at most doubling per step and
		// clamping each value at its target. Example: old read 5, target 30 gives 10, 20, 30. No
		// update is sent when both old values already equal their targets, since DynamoDB rejects
		// an unchanged throughput. An old value of 0 (an on-demand table) goes straight to its
		// target, since doubling 0 would never reach it.
		if (oldReadCap == readCap && oldWriteCap == writeCap) {
			return;
		}
		// Both values move in the same request, and one that has reached its target stays clamped
		// there. Example: read 5 to 30 with write 10 to 10 sends (10, 10), then (20, 10), then
		// (30, 10).
		do { // each step at most doubles the previous capacity
			tmpReadCap = (tmpReadCap == 0) ? readCap : 2 * tmpReadCap;
			tmpWriteCap = (tmpWriteCap == 0) ? writeCap : 2 * tmpWriteCap;
			
			// Clamping also covers lowering: an old read of 40 with a target of 10 doubles to 80,
			// clamps to 10, and the loop ends after that single request.
			if (tmpReadCap > readCap) {
				tmpReadCap = readCap;
			}
				
			if (tmpWriteCap > writeCap) {
				tmpWriteCap = writeCap;
			}

			logger.info("updateTable() : table : " + finalTableName + " : finalReadCap :" + readCap + " finalWriteCap : " + writeCap
				+ " newReadCap : " + Long.toString(tmpReadCap) + " newWriteCap : " + Long.toString(tmpWriteCap));
			
			ProvisionedThroughput newThroughtput = new ProvisionedThroughput().withReadCapacityUnits(tmpReadCap)
					.withWriteCapacityUnits(tmpWriteCap);

			UpdateTableRequest updateTableRequest = new UpdateTableRequest().withTableName(finalTableName)
					.withProvisionedThroughput(newThroughtput);

			// Each step waits for the table to be active again, since DynamoDB does not accept a
			// new throughput update while the previous one is still being applied.
			dbClient.updateTable(updateTableRequest);
			Tables.waitForTableToBecomeActive(dbClient, finalTableName);
		} while (tmpReadCap < readCap || tmpWriteCap < writeCap);

	}
	
	/* (non-Javadoc)
	 * @see ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer#listTablesWithProperties()
	 */
	@Override
	public Map<String, Map<String, Long>> listTablesWithProperties(){
		logger.info("listTablesWithProperties()");
		
		// Keyed by names exactly as DynamoDB returns them, so tables of every database name
		// appear, not only those with this client's suffix.
		Map<String, Map<String, Long>> resultMap = new HashMap<String, Map<String, Long>>();
		  
		String lastEvaluatedTable = null;
		do {
			// Pages ten names at a time: the first request starts with a null start name, and each
			// later one resumes after the last name of the previous page.
			ListTablesRequest listTablesRequest = new ListTablesRequest().withLimit(10).withExclusiveStartTableName(lastEvaluatedTable);
			ListTablesResult result = dbClient.listTables(listTablesRequest);
			// DynamoDB leaves this null on the last page, which ends the loop.
			lastEvaluatedTable = result.getLastEvaluatedTableName();

			for (String name : result.getTableNames()){
				DescribeTableRequest describeTableRequest = new DescribeTableRequest().withTableName(name);
				// One DescribeTable call per listed table is needed because ListTables returns
				// names only.
				TableDescription tableDescription = dbClient.describeTable(describeTableRequest).getTable();
				
				// Capacities come from the table's own provisioned throughput; index throughput is
				// not recorded.
				Long readCap = tableDescription.getProvisionedThroughput().getReadCapacityUnits();
				Long writeCap = tableDescription.getProvisionedThroughput().getWriteCapacityUnits();
				
				Map<String, Long> capResult = new HashMap<String, Long>();
				capResult.put(DynamoConstants.READ_CAP_NAME, readCap);
				capResult.put(DynamoConstants.WRITE_CAP_NAME, writeCap);
				resultMap.put(name, capResult);
			}
			
		} while (lastEvaluatedTable != null);
		
		return resultMap;
	}

}
