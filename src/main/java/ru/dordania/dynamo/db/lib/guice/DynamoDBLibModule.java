/*
 * Guice module that binds each of the library's four service interfaces to its implementation in
 * singleton scope, so an injector built with it hands out one shared instance of each. DynamoRepo
 * is one of them, and it receives the put/get/delete and query/scan services through its injected
 * constructor, so it gets those same singletons.
 */
package ru.dordania.dynamo.db.lib.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import ru.dordania.dynamo.db.lib.manage.impl.DynamoTableInitializer;
import ru.dordania.dynamo.db.lib.manage.impl.PutGetDeleteDynamoDBService;
import ru.dordania.dynamo.db.lib.manage.impl.QueryScanDynamoDBService;
import ru.dordania.dynamo.db.lib.manage.interfaces.IDynamoTableInitializer;
import ru.dordania.dynamo.db.lib.manage.interfaces.IPutGetDeleteDynamoDBService;
import ru.dordania.dynamo.db.lib.manage.interfaces.IQueryScanDynamoDBService;
import ru.dordania.dynamo.db.lib.repo.IDynamoRepo;
import ru.dordania.dynamo.db.lib.repo.impl.DynamoRepo;

public class DynamoDBLibModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IDynamoTableInitializer.class).to(DynamoTableInitializer.class).in(Singleton.class);
        bind(IPutGetDeleteDynamoDBService.class).to(PutGetDeleteDynamoDBService.class).in(Singleton.class);
        bind(IQueryScanDynamoDBService.class).to(QueryScanDynamoDBService.class).in(Singleton.class);
        bind(IDynamoRepo.class).to(DynamoRepo.class).in(Singleton.class);
    }

}
