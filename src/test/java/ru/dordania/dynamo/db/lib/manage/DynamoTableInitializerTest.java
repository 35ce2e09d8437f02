/*
 * Checks that the table initializer builds tables from @DynamoEntity annotations, leaves an
 * existing table unchanged, lists every table with its capacities, and raises a table's capacity.
 * JUnit builds a new test instance for each method, so each test gets its own injector and client
 * from Example.injector(). Tables created through the initializer appear under the annotated name
 * plus "-local", which is why the raw client looks them up by that name.
 */
package ru.dordania.dynamo.db.lib.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.amazonaws.services.dynamodbv2.model.AttributeDefinition;
import com.amazonaws.services.dynamodbv2.model.CreateTableRequest;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.KeyType;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughput;
import com.amazonaws.services.dynamodbv2.model.ProvisionedThroughputDescription;
import com.amazonaws.services.dynamodbv2.model.TableDescription;
import com.google.inject.Injector;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.dordania.dynamo.db.lib.annotation.DynamoEntity;
import ru.dordania.dynamo.db.lib.example.Example;
import ru.dordania.dynamo.db.lib.exceptions.DynamoLibRuntimeException;
import ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer;

class DynamoTableInitializerTest {

    /**
     * First and Second share one table name but ask for different read capacities, so the read
     * capacity the table ends up with shows which registration created it.
     */
    @DynamoEntity(tableName = "shared", initialReadCap = 2)
    static class First {}

    @DynamoEntity(tableName = "shared", initialReadCap = 9)
    static class Second {}

    /**
     * No capacities are given; the update test sets them explicitly later.
     */
    @DynamoEntity(tableName = "throughput")
    static class Throughput {}

    private final Injector injector = Example.injector();
    private final IDynamoTableInitializer initializer = injector.getInstance(IDynamoTableInitializer.class);
    private final AppDynamoDBClient client = injector.getInstance(AppDynamoDBClient.class);

    @Test
    void addEntityClassCreatesTheTableFromItsAnnotation() {
        initializer.addEntityClass(Example.Order.class);

        TableDescription table = client.describeTable("orders-local").getTable();
        // This is the SDK's toString form of the key schema: ID as hash, created as range.
        assertEquals("[{AttributeName: ID,KeyType: HASH}, {AttributeName: created,KeyType: RANGE}]", table.getKeySchema().toString());
        assertEquals("N", table.getAttributeDefinitions().stream().filter(a -> a.getAttributeName().equals("created")).findFirst().get().getAttributeType());
        // Entry 1 of the local index's key schema is its range key; the hash key stays ID.
        assertEquals("status", table.getLocalSecondaryIndexes().get(0).getKeySchema().get(1).getAttributeName());
        assertEquals("by-customer", table.getGlobalSecondaryIndexes().get(0).getIndexName());
        assertEquals("customer", table.getGlobalSecondaryIndexes().get(0).getKeySchema().get(0).getAttributeName());
        assertEquals(4L, table.getGlobalSecondaryIndexes().get(0).getProvisionedThroughput().getReadCapacityUnits());
        assertEquals(5L, table.getGlobalSecondaryIndexes().get(0).getProvisionedThroughput().getWriteCapacityUnits());
        assertEquals(2L, table.getProvisionedThroughput().getReadCapacityUnits());
        assertEquals(3L, table.getProvisionedThroughput().getWriteCapacityUnits());

        // A class without @DynamoEntity is rejected rather than ignored.
        assertThrows(DynamoLibRuntimeException.class, () -> initializer.addEntityClass(String.class));
    }

    @Test
    void anExistingTableIsLeftAlone() {
        initializer.addEntityClass(First.class);
        initializer.addEntityClass(Second.class);
        // A second injector with its own client also finds the table already there and does not
        // recreate it.
        Example.injector().getInstance(IDynamoTableInitializer.class).addEntityClass(Second.class);

        assertEquals(1, client.listTables().getTableNames().stream().filter("shared-local"::equals).count());
        // The read capacity stays 2, from First, so neither registration of Second changed the
        // table.
        assertEquals(2L, client.describeTable("shared-local").getTable().getProvisionedThroughput().getReadCapacityUnits());
    }

    @Test
    void listTablesWithPropertiesReadsEveryPage() {
        // Twelve tables, each with read capacity i + 1, so every listed entry can be matched to
        // its own table.
        for (long i = 0; i < 12; i++) {
            // Created with the raw client, so the names carry no "-local" suffix and are looked up
            // as they are.
            client.createTable(new CreateTableRequest(List.of(new AttributeDefinition("ID", "S")), "page-" + i,
                    List.of(new KeySchemaElement("ID", KeyType.HASH)), new ProvisionedThroughput(i + 1, 1L)));
        }

        Map<String, Map<String, Long>> tables = initializer.listTablesWithProperties();
        for (long i = 0; i < 12; i++) {
            // Each table maps to its read and write capacities under READ_CAP_NAME and
            // WRITE_CAP_NAME.
            assertEquals(Map.of("READ_CAP_NAME", i + 1, "WRITE_CAP_NAME", 1L), tables.get("page-" + i));
        }
    }

    @Test
    void updateTableRaisesCapacityToTheTarget() {
        initializer.addEntityClass(Throughput.class);
        // Target read 5 and write 3; the last two arguments are the capacities the table is taken
        // to have now, here 1 and 1.
        initializer.updateTable("throughput-local", 5, 3, 1, 1);

        ProvisionedThroughputDescription throughput = client.describeTable("throughput-local").getTable().getProvisionedThroughput();
        assertEquals(5L, throughput.getReadCapacityUnits());
        assertEquals(3L, throughput.getWriteCapacityUnits());

        // an old capacity of 0, as an on-demand table reports, goes straight to the target
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> initializer.updateTable("throughput-local", 8, 6, 0, 0));
        // Even from an old capacity of 0, the table reaches exactly 8 and 6.
        throughput = client.describeTable("throughput-local").getTable().getProvisionedThroughput();
        assertEquals(8L, throughput.getReadCapacityUnits());
        assertEquals(6L, throughput.getWriteCapacityUnits());
    }
}
