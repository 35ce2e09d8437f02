/*
 * Order converts between four public fields and a DynamoDB attribute map keyed ID, created,
 * customer and status, with created stored as a number. injector() gives each caller a new Guice
 * injector, and all injections of AppDynamoDBClient from that injector share one client instance;
 * the tests reuse both injector() and equalTo. The steps in main must run in this order: register
 * the entity class so its table exists, write items, read them through the repository, update one
 * conditionally, and shut the client down last.
 */
package ru.dordania.dynamo.db.lib.example;

import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Map;

import ru.dordania.dynamo.db.lib.annotation.DynamoEntity;
import ru.dordania.dynamo.db.lib.constants.DynamoConstants;
import ru.dordania.dynamo.db.lib.guice.DynamoDBLibModule;
import ru.dordania.dynamo.db.lib.manage.AppDynamoDBClient;
import ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer;
import ru.dordania.dynamo.db.lib.manage.interfaces.IPutGetDeleteDynamoDBService;
import ru.dordania.dynamo.db.lib.repo.IDynamoRepo;

/**
 * A caller's part: builds the client for the database "local", binds it beside DynamoDBLibModule,
 * registers an entity class, writes two items and reads them back through the repository.
 */
public class Example {

    /**
     * Table "orders" with read capacity 2 and write capacity 3, a numeric range key "created", a
     * local index on "status", and a global index "by-customer" hashed on customer and ranged on
     * created with capacities 4 and 5; the initializer test reads each of these back, with ID as
     * the hash key.
     */
    @DynamoEntity(tableName = Order.TABLE, initialReadCap = 2, initialWriteCap = 3,
            rangeKeyName = "created", rangeKeyType = DynamoConstants.RANGE_KEY_TYPE_NUMBER,
            localSecondaryIndex_1 = "status",
            globalSecondaryIndexName_1 = "by-customer", globalSecondaryIndexHashKey_1 = "customer",
            globalSecondaryIndexRangeKey_1 = "created", globalSecondaryIndexRangeType_1 = DynamoConstants.SECONDARY_INDEX_TYPE_NUMBER,
            globalSecondaryIndexInitialReadCap_1 = 4, globalSecondaryIndexInitialWriteCap_1 = 5)
    public static class Order {
        public static final String TABLE = "orders";

        public final String id;
        public final long created;
        public final String customer;
        public final String status;

        public Order(String id, long created, String customer, String status) {
            this.id = id;
            this.created = created;
            this.customer = customer;
            this.status = status;
        }

        /**
         * The keys here must match the table's key names, so an item needs ID and created to be
         * stored; created goes in as a number string, e.g. 2 becomes N "2".
         */
        public Map<String, AttributeValue> toAttributes() {
            return Map.of("ID", new AttributeValue(id), "created", new AttributeValue().withN(Long.toString(created)),
                    "customer", new AttributeValue(customer), "status", new AttributeValue(status));
        }

        /**
         * Each of the four attributes must be present, because a missing one makes get return null
         * and the getS or getN call then throws; created must parse as a long.
         */
        public static Order fromAttributes(Map<String, AttributeValue> map) {
            return new Order(map.get("ID").getS(), Long.parseLong(map.get("created").getN()),
                    map.get("customer").getS(), map.get("status").getS());
        }

        @Override
        public String toString() {
            // Gives the form "order-1/2 alice paid", which the tests compare result lists against.
            return id + "/" + created + " " + customer + " " + status;
        }
    }

    public static Injector injector() {
        // Tables registered under a name such as "orders" are found by the raw client as
        // "orders-local", as the tests show.
        AppDynamoDBClient client = new AppDynamoDBClient("local", "EU_WEST_1", 3);
        // Each call builds a new client, so two injectors do not share a connection.
        return Guice.createInjector(new DynamoDBLibModule(), binder -> binder.bind(AppDynamoDBClient.class).toInstance(client));
    }

    public static Condition equalTo(AttributeValue value) {
        // Single-value equality, used both as a query key condition and as a scan filter.
        return new Condition().withComparisonOperator(ComparisonOperator.EQ).withAttributeValueList(value);
    }

    public static void main(String[] args) {
        Injector injector = injector();
        // Must come before the puts, since they write to this table.
        injector.getInstance(IDynamoTableInitializer.class).addEntityClass(Order.class);

        IPutGetDeleteDynamoDBService items = injector.getInstance(IPutGetDeleteDynamoDBService.class);
        // Rewriting created 1 with status "new" on every run keeps the conditional update below
        // satisfiable when main runs again.
        items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("order-1", 1, "alice", "new").toAttributes()));
        // Same ID but created 2, so this is a second item, not an overwrite, because created is
        // part of the key.
        items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("order-1", 2, "alice", "paid").toAttributes()));

        IDynamoRepo repo = injector.getInstance(IDynamoRepo.class);
        // The null start key and page size 0 ask for everything from the first item on; the false
        // is the consistent-read flag, and the mapped Order list sits under "QUERY_RESULT_KEY".
        System.out.println("fetchImpl: " + repo.fetchImpl(Order.TABLE, null,
                Map.of("ID", equalTo(new AttributeValue("order-1"))), 0, false, null, Order.class).get("QUERY_RESULT_KEY"));
        System.out.println("fetchWithIndexImpl: " + repo.fetchWithIndexImpl(Order.TABLE, "by-customer", false, null,
                Map.of("customer", equalTo(new AttributeValue("alice"))), 0, false, null, Order.class).get("QUERY_RESULT_KEY"));

        // Sets status to "shipped" on the item with created 1 only if its status is still "new";
        // if that check fails the method returns null instead of an Order.
        Order updated = repo.updateImplAndReturnNewOne(Order.TABLE,
                Map.of("ID", new AttributeValue("order-1"), "created", new AttributeValue().withN("1")),
                Map.of("status", new AttributeValueUpdate(new AttributeValue("shipped"), AttributeAction.PUT)),
                Map.of("status", new ExpectedAttributeValue(new AttributeValue("new"))), null, Order.class);
        System.out.println("updated when status was new: " + updated);

        // The injector returns the same bound instance, so this closes the client used above.
        injector.getInstance(AppDynamoDBClient.class).shutdown();
    }
}
