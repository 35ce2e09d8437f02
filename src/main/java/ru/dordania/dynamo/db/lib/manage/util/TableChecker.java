/*
 * Runnable that, for one entity class, makes sure a time-partitioned table exists before its
 * period starts and scales the previous period's table down after that period ends. run reads the
 * table type from the DynamoEntity annotation and compares the current UTC time with points three
 * hours ahead and three hours behind. It names the tables for those points through the table
 * initializer. Creation and scale-down are each guarded by a conditional write to a shared lock
 * table, so only the instance that flips the lock does the work.
 */
package ru.dordania.dynamo.db.lib.manage.util;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.dordania.commons.exceptions.ServiceException;
import ru.dordania.dynamo.db.lib.annotation.DynamoEntity;
import ru.dordania.dynamo.db.lib.constants.DynamoConstants;
import ru.dordania.dynamo.db.lib.entities.CreateTableRequestLockerEntity;
import ru.dordania.dynamo.db.lib.exceptions.AmazonServiceExceptions;
import ru.dordania.dynamo.db.lib.manage.AppDynamoDBClient;
import ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer;

public class TableChecker implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TableChecker.class);

	/**
	 * Width of the window on each side: a new table is created during the last three hours of a
	 * period, and the old one is scaled down during the first three hours of the next.
	 */
	private static final int PERIOD_IN_HOURS = 3;

	private final IDynamoTableInitializer tableInitializer;
	private final AppDynamoDBClient dbClient;
	private final Class entityClass;

	public TableChecker(IDynamoTableInitializer tableInitializer, AppDynamoDBClient dbClient, Class clazz) {
		this.tableInitializer = tableInitializer;
		this.dbClient = dbClient;
		this.entityClass = clazz;
	}

	@Override
	public void run() {

		logger.debug("run : class : {}", entityClass);

		// Snapshot of existing table names, taken once per run; tables created by other instances
		// after this point are not seen until the next run.
		Set<String> tables = tableInitializer.listTablesWithProperties().keySet();

		LocalDateTime currentDate = LocalDateTime.now(DateTimeZone.UTC);

		DynamoEntity dbEntity = (DynamoEntity) entityClass.getAnnotation(DynamoEntity.class);
		String tableType = dbEntity.tableType();

		if (tableType.equals("TABLE_TYPE_NORMAL")) {
			return;
		}

		LocalDateTime futureDate = LocalDateTime.now(DateTimeZone.UTC).plusHours(PERIOD_IN_HOURS);
		LocalDateTime pastDate = LocalDateTime.now(DateTimeZone.UTC).minusHours(PERIOD_IN_HOURS);

		String finalTableName = tableInitializer.tableName(entityClass, futureDate);
		String finalPastTableName = tableInitializer.tableName(entityClass, pastDate);

		boolean shouldWeCreateNewTable = false;
		boolean shoudWeUpdateOldTable = false;

		// Each branch compares the calendar unit of now with the same unit three hours ahead and
		// three hours behind. For monthly tables at 22:00 UTC on a month's last day, the future
		// point is 01:00 in the next month, so the new table is created. At 01:00 on the first
		// day, the past point falls in the previous month, so the old table is scaled down.
		if (tableType.equals("TABLE_TYPE_NORMAL_EVERY_MONTH")) {

			int month = currentDate.getMonthOfYear();
			int futureMonth = futureDate.getMonthOfYear();
			int pastMonth = pastDate.getMonthOfYear();

			if (month != futureMonth) {
				logger.debug("run : future date in next month, create new table");
				shouldWeCreateNewTable = true;
			}

			if (month != pastMonth) {
				logger.debug("run : past date in previous month, update old table");
				shoudWeUpdateOldTable = true;
			}

		} else if (tableType.equals("TABLE_TYPE_NORMAL_EVERY_WEEK")) {

			int week = currentDate.getWeekOfWeekyear();
			int futureWeek = futureDate.getWeekOfWeekyear();
			int pastWeek = pastDate.getWeekOfWeekyear();

			if (week != futureWeek) {
				logger.debug("run : future date in next week, create new table");
				shouldWeCreateNewTable = true;
			}

			if (week != pastWeek) {
				logger.debug("run : past date in previous week, update old table");
				shoudWeUpdateOldTable = true;
			}

		} else if (tableType.equals("TABLE_TYPE_NORMAL_EVERY_DAY")) {

			// Day of week is enough to detect a change of day because the points are only three
			// hours apart.
			int day = currentDate.getDayOfWeek();
			int futureDay = futureDate.getDayOfWeek();
			int pastDay = pastDate.getDayOfWeek();

			if (day != futureDay) {
				logger.debug("run : future date in next day, create new table");
				shouldWeCreateNewTable = true;
			}

			if (day != pastDay) {
				logger.debug("run : past date in previous day, update old table");
				shoudWeUpdateOldTable = true;
			}

		} else if (tableType.equals("TABLE_TYPE_EVERY_FIVE_MINUTES")) {
			// This type sets both flags on every run, so creation and scale-down are attempted
			// whenever the task runs.
			logger.debug("run : TEST : create new table");
			shouldWeCreateNewTable = true;
			shoudWeUpdateOldTable = true;
		}

		// create new table
		if (shouldWeCreateNewTable) {

			if (!tables.contains(finalTableName)) {

				//lock table; when another instance holds the lock, it creates the table
				if (lockUnlock(finalTableName, true)) {
					// The finally block resets the lock to 0 even when creation throws, so a
					// failed attempt does not leave the lock taken; the result of unlocking is
					// ignored.
					try {
						// create table
						tableInitializer.addEntityClass(entityClass, finalTableName);
					} finally {
						//unlock table
						lockUnlock(finalTableName, false);
					}
				}
			}
		}

		// update old table
		if (shoudWeUpdateOldTable) {

			// Scale-down runs only for a previous-period table that the snapshot shows to exist.
			if (tables.contains(finalPastTableName)) {

				//lock table; when another instance holds the lock, it updates the table
				if (lockUnlock(finalPastTableName, true)) {
					try {
						// update table
						tableInitializer.updateTableToMinimumThroughput(entityClass, finalPastTableName);
					} finally {
						//unlock table
						lockUnlock(finalPastTableName, false);
					}
				}
			}
		}
	}

	/**
	 * Flips the lock attribute of the row keyed by tableName with a conditional update: locking
	 * expects 0 and writes 1, while unlocking expects 1 and writes 0. Returns true when the write
	 * succeeds and false when the condition fails. The condition fails when the lock is already in
	 * the other state, and also when the row is absent or has no lock value, since an EQ
	 * comparison never matches a missing attribute. Any other service failure is rethrown as
	 * ServiceException.
	 */
	private boolean lockUnlock(String tableName, boolean doYouNeedLock) {

		Map<String, AttributeValue> key = new HashMap<>();
    	key.put(DynamoConstants.ID_ATTR_NAME, new AttributeValue().withS(tableName));


		String expectedValue = null;
		String value = null;

		if (doYouNeedLock) {
			expectedValue = "0";
			value = "1";
		} else {
			expectedValue = "1";
			value = "0";
		}

    	Map<String, ExpectedAttributeValue> expectedAttributeValueMap = new HashMap<>();
    	expectedAttributeValueMap.put(CreateTableRequestLockerEntity.LOCK_ATTR_NAME, new ExpectedAttributeValue()
				.withComparisonOperator(ComparisonOperator.EQ)
				.withValue(new AttributeValue().withN(expectedValue)));

		Map<String, AttributeValueUpdate> updateItem = new HashMap<>();
	    updateItem.put(CreateTableRequestLockerEntity.LOCK_ATTR_NAME, new AttributeValueUpdate()
				.withAction(AttributeAction.PUT).withValue(new AttributeValue().withN(value)));

    	// The locker table name carries the database suffix like every other table.
    	UpdateItemRequest request = new UpdateItemRequest()
				.withTableName(CreateTableRequestLockerEntity.TABLE_NAME.concat("-").concat(dbClient.getNameOfDatabase()))
				.withKey(key)
				.withAttributeUpdates(updateItem)
				.withExpected(expectedAttributeValueMap);

		try {
			dbClient.updateItem(request);
			return true;
		} catch (AmazonServiceException unhandled) {

			AmazonServiceExceptions.Errors error = AmazonServiceExceptions.decode(unhandled);

			if(error == AmazonServiceExceptions.Errors.CONDITIONAL_ERROR) {
				logger.debug("lockUnlock : conditional error");
				return false;
			} else {
				throw new ServiceException(unhandled.getMessage());
			}
		}

	}
}
