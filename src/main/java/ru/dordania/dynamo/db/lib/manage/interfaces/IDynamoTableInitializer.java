/*
 * Contract for setting up tables from entity classes: their names and initial read and write
 * capacities, capacity changes, and listing tables with numeric properties.
 */
package ru.dordania.dynamo.db.lib.manage.interfaces;

import java.util.Map;

public interface IDynamoTableInitializer {

    <T> long getInitialReadCap(Class<T> clazz);

    <T> long getInitialWriteCap(Class<T> clazz);

    <T> void  addEntityClass(Class<T> clazz);

    <T> String getTableName(Class<T> clazz);

    void updateTable(String tableName, long readNew, long writeNew, long readOld, long writeOld);

    Map<String,Map<String,Long>> listTablesWithProperties();
    
}
