/*
 * Represents one row of the lock table used when tables are created or scaled down. The row is
 * keyed by the name of the table being managed and carries an optional numeric lock flag.
 * toAttributeMap and fromAttributes convert between this object and the item map that the
 * low-level client reads and writes.
 */
package ru.dordania.dynamo.db.lib.entities;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.util.HashMap;
import java.util.Map;

import ru.dordania.dynamo.db.lib.annotation.DynamoEntity;
import ru.dordania.dynamo.db.lib.constants.DynamoConstants;

@DynamoEntity(tableName = CreateTableRequestLockerEntity.TABLE_NAME)
public class CreateTableRequestLockerEntity {

    public static final String TABLE_NAME = "table-locker";
    public static final String LOCK_ATTR_NAME = "lock";

    private final String tableName;
    private final Integer lock;

    public CreateTableRequestLockerEntity(String tableName, Integer lock ) {
        this.tableName = tableName;
        this.lock = lock;
    }

    public Map<String, AttributeValue> toAttributeMap() {
        Map<String, AttributeValue> map = new HashMap<>();
        map.put(DynamoConstants.ID_ATTR_NAME, new AttributeValue().withS(this.tableName));
        // A null lock leaves the attribute out entirely, so a row written this way has no lock
        // value that a conditional check could match.
        if(lock != null) {
            map.put(LOCK_ATTR_NAME, new AttributeValue().withN(this.lock.toString()));
        }


        return map;
    }

    public static CreateTableRequestLockerEntity fromAttributes(Map<String, AttributeValue> map) {


        String tableName = map.get(DynamoConstants.ID_ATTR_NAME).getS();
        // Numbers travel as strings in the item map, so "1" becomes Integer 1, and a missing
        // attribute gives a null lock.
        Integer lock = (map.get(LOCK_ATTR_NAME) != null) ? Integer.valueOf(map.get(LOCK_ATTR_NAME).getN()) : null;

        return new CreateTableRequestLockerEntity(tableName, lock);
    }

}
