/*
 * Tests the repository's query, index query, scan and conditional update, each of which maps items
 * to Order. The four items are written once before all tests and the repository is kept in a
 * static field, so every test reads the same data. Only repo-2 is changed, by the conditional
 * update test, and the setup writes it back with status "new" each time the suite starts, so its
 * expectations hold on a rerun.
 */
package ru.dordania.dynamo.db.lib.repo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.dordania.dynamo.db.lib.example.Example.equalTo;

import com.amazonaws.services.dynamodbv2.model.AttributeAction;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ExpectedAttributeValue;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.google.inject.Injector;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ru.dordania.commons.exceptions.ServiceException;
import ru.dordania.dynamo.db.lib.example.Example;
import ru.dordania.dynamo.db.lib.example.Example.Order;
import ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer;
import ru.dordania.dynamo.db.lib.manage.interfaces.IPutGetDeleteDynamoDBService;

class DynamoRepoTest {

    private static final Map<String, Condition> BY_ID = Map.of("ID", equalTo(new AttributeValue("repo-1")));
    private static final Map<String, Condition> BY_CUSTOMER = Map.of("customer", equalTo(new AttributeValue("carol")));
    /**
     * For the local index "status", this pairs the ID hash condition with status as the range
     * condition.
     */
    private static final Map<String, Condition> PAID_BY_ID = Map.of("ID", equalTo(new AttributeValue("repo-1")), "status", equalTo(new AttributeValue("paid")));

    private static IDynamoRepo repo;

    @BeforeAll
    static void putItems() {
        Injector injector = Example.injector();
        injector.getInstance(IDynamoTableInitializer.class).addEntityClass(Order.class);
        IPutGetDeleteDynamoDBService items = injector.getInstance(IPutGetDeleteDynamoDBService.class);
        // repo-1 gets three items, created 1 to 3, only the second of them "paid"; repo-2 is for
        // the update test.
        items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("repo-1", 1, "carol", "new").toAttributes()));
        items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("repo-1", 2, "carol", "paid").toAttributes()));
        items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("repo-1", 3, "carol", "new").toAttributes()));
        items.putItemAndReturnOldOne(new PutItemRequest(Order.TABLE, new Order("repo-2", 1, "erin", "new").toAttributes()));
        repo = injector.getInstance(IDynamoRepo.class);
    }

    @Test
    void fetchImplPagesFromTheLastEvaluatedKey() {
        // A page size of 2 returns the first two items in created order, plus the key to continue
        // from under "QUERY_LAST_EVALUATED_KEY".
        Map<String, Object> first = repo.fetchImpl(Order.TABLE, null, BY_ID, 2, false, null, Order.class);
        assertEquals("[repo-1/1 carol new, repo-1/2 carol paid]", first.get("QUERY_RESULT_KEY").toString());

        @SuppressWarnings("unchecked")
        Map<String, AttributeValue> lastKey = (Map<String, AttributeValue>) first.get("QUERY_LAST_EVALUATED_KEY");
        // Passing that key back as the start key resumes after created 2.
        Map<String, Object> next = repo.fetchImpl(Order.TABLE, lastKey, BY_ID, 2, false, null, Order.class);
        assertEquals("[repo-1/3 carol new]", next.get("QUERY_RESULT_KEY").toString());
        // No key after the last page, which tells the caller to stop.
        assertNull(next.get("QUERY_LAST_EVALUATED_KEY"));
    }

    @Test
    void fetchWithIndexImplOnGlobalAndLocalIndexes() {
        // The global index returns carol's three items in descending created order, 3, 2, 1.
        assertEquals("[repo-1/3 carol new, repo-1/2 carol paid, repo-1/1 carol new]",
                repo.fetchWithIndexImpl(Order.TABLE, "by-customer", false, null, BY_CUSTOMER, 0, false, null, Order.class).get("QUERY_RESULT_KEY").toString());
        // Only one repo-1 item has status "paid", so the local index gives one result.
        assertEquals("[repo-1/2 carol paid]",
                repo.fetchWithIndexImpl(Order.TABLE, "status", true, null, PAID_BY_ID, 0, false, null, Order.class).get("QUERY_RESULT_KEY").toString());
    }

    @Test
    void strongConsistencyReachesTheService() {
        // With the consistent-read flag set, the service refuses a global index query, and its
        // message comes through inside a ServiceException.
        ServiceException refused = assertThrows(ServiceException.class,
                () -> repo.fetchWithIndexImpl(Order.TABLE, "by-customer", true, null, BY_CUSTOMER, 0, true, null, Order.class));
        assertTrue(refused.getMessage().contains("Consistent reads are not supported on global secondary indexes"), refused.getMessage());
        // The same flag on a local index is accepted.
        assertEquals("[repo-1/2 carol paid]",
                repo.fetchWithIndexImpl(Order.TABLE, "status", true, null, PAID_BY_ID, 0, true, null, Order.class).get("QUERY_RESULT_KEY").toString());
    }

    @Test
    void scanImplMapsEveryItem() {
        // contains rather than equality, since the scan also returns repo-2 and any other items in
        // the table.
        assertTrue(repo.scanImpl(Order.TABLE, Order.class).get("QUERY_RESULT_KEY").toString().contains("repo-1/2 carol paid"));
    }

    @Test
    void conditionalUpdateReturnsTheEntityOrNullWhenTheExpectationFails() {
        Map<String, AttributeValue> key = Map.of("ID", new AttributeValue("repo-2"), "created", new AttributeValue().withN("1"));

        // Status "new" meets the expectation, so the item becomes "sent" and the new version is
        // returned.
        assertEquals("repo-2/1 erin sent", repo.updateImplAndReturnNewOne(Order.TABLE, key, status("sent"), expect("new"), null, Order.class).toString());
        // Returns the item as it was before this change, so "sent" even though it is now "done".
        assertEquals("repo-2/1 erin sent", repo.updateImplAndReturnOldOne(Order.TABLE, key, status("done"), expect("sent"), null, Order.class).toString());
        // The item is now "done", so expecting "sent" fails and the result is null rather than an
        // exception.
        assertNull(repo.updateImplAndReturnNewOne(Order.TABLE, key, status("lost"), expect("sent"), null, Order.class));
    }

    @Test
    void serviceAndMappingFailuresGiveServiceException() {
        // An unregistered table fails inside the service.
        assertThrows(ServiceException.class, () -> repo.fetchImpl("missing", null, BY_ID, 0, false, null, Order.class));
        // Object cannot be built from an item, so the mapping failure is reported as a
        // ServiceException too.
        assertThrows(ServiceException.class, () -> repo.fetchImpl(Order.TABLE, null, BY_ID, 0, false, null, Object.class));
    }

    private static Map<String, AttributeValueUpdate> status(String status) {
        return Map.of("status", new AttributeValueUpdate(new AttributeValue(status), AttributeAction.PUT));
    }

    private static Map<String, ExpectedAttributeValue> expect(String status) {
        return Map.of("status", new ExpectedAttributeValue(new AttributeValue(status)));
    }
}
