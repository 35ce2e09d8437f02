/*
 * Runs put, get, update, delete, query and scan through the item services against the "orders"
 * table, which each test instance registers in its constructor. The services take the annotated
 * table name, and one check reads the same item with the raw client under "orders-local", which
 * shows the services add that suffix. The first test deletes its item at the end, so its first put
 * again finds no old item when the suite runs a second time.
 */
package ru.dordania.dynamo.db.lib.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static ru.dordania.dynamo.db.lib.example.Example.equalTo;

import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.DeleteItemRequest;
import com.amazonaws.services.dynamodbv2.model.GetItemRequest;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.UpdateItemRequest;
import com.google.inject.Injector;

import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.dordania.dynamo.db.lib.example.Example;
import ru.dordania.dynamo.db.lib.example.Example.Order;
import ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer;
import ru.dordania.dynamo.db.lib.manage.interfaces.IPutGetDeleteDynamoDBService;
import ru.dordania.dynamo.db.lib.manage.interfaces.IQueryScanDynamoDBService;

class ItemAndQueryServicesTest {

    /**
     * A full primary key needs both parts: hash ID and the numeric range key created.
     */
    private static final Map<String, AttributeValue> KEY = Map.of("ID", new AttributeValue("items-1"), "created", new AttributeValue().withN("1"));

    private final Injector injector = Example.injector();
    private final IPutGetDeleteDynamoDBService items = injector.getInstance(IPutGetDeleteDynamoDBService.class);

    /**
     * Registering on every test instance is harmless, since an existing table is left as it is.
     */
    ItemAndQueryServicesTest() {
        injector.getInstance(IDynamoTableInitializer.class).addEntityClass(Order.class);
    }

    /**
     * Names the table as "orders", without the suffix, like every request sent through the
     * services.
     */
    private static UpdateItemRequest setStatus(String status) {
        return new UpdateItemRequest(Order.TABLE, KEY, Map.of("status", new AttributeValueUpdate(new AttributeValue(status), AttributeAction.PUT)));
    }

    @Test
    void putGetUpdateAndDeleteOnTheSuffixedTable() {
        // null means no item was there before.
        assertNull(items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("items-1", 1, "bob", "new").toAttributes())));
        // The second put returns the replaced item, so the old status "new" comes back.
        assertEquals("new", items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("items-1", 1, "bob", "paid").toAttributes())).get("status").getS());
        assertEquals("paid", items.getItem(new GetItemRequest(Order.TABLE, KEY)).get("status").getS());
        assertEquals("paid", items.getItemWithStrongConsistency(new GetItemRequest(Order.TABLE, KEY)).get("status").getS());

        // Returns the item before the change, so it still shows "paid".
        assertEquals("paid", items.updateItemAndReturnOldOne(setStatus("sent")).get("status").getS());
        // Returns the whole updated item, so customer bob is there even though only status
        // changed.
        assertEquals("bob", items.updateItemAndReturnNewOne(setStatus("done")).get("customer").getS());
        // Reads through the raw client with the suffixed name, confirming the update reached
        // "orders-local".
        assertEquals("done", injector.getInstance(AppDynamoDBClient.class).getItem("orders-local", KEY).getItem().get("status").getS());

        assertEquals("done", items.deleteItemAndReturnOldOne(new DeleteItemRequest(Order.TABLE, KEY)).get("status").getS());
        // A missing item gives null from getItem, not an empty map.
        assertNull(items.getItem(new GetItemRequest(Order.TABLE, KEY)));
    }

    @Test
    void queryAndScan() {
        // Three items with one ID and created 1 to 3; rerunning overwrites them, so the counts
        // stay at 3.
        for (int created = 1; created <= 3; created++) {
            items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("query-1", created, "dan", "new").toAttributes()));
        }
        IQueryScanDynamoDBService queryScan = injector.getInstance(IQueryScanDynamoDBService.class);

        // A key condition on the hash key alone matches all three range values.
        assertEquals(3, queryScan.query(new QueryRequest(Order.TABLE).withKeyConditions(Map.of("ID", equalTo(new AttributeValue("query-1"))))).getCount());
        assertEquals(3, queryScan.scan(new ScanRequest(Order.TABLE).withScanFilter(Map.of("customer", equalTo(new AttributeValue("dan"))))).getCount());
    }
}
