/*
 * DynamoDB client built from classpath properties-file credentials and a retry limit. It targets
 * an explicit endpoint when the database name is exactly "local" and an AWS region otherwise, and
 * keeps the name for getNameOfDatabase.
 */
package ru.dordania.dynamo.db.lib.manage;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.ClasspathPropertiesFileCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

public class AppDynamoDBClient extends AmazonDynamoDBClient {

    private final String nameOfDatabase;

    public AppDynamoDBClient(String nameOfDatabase, String regionName, String endPoint, int maxErrorRetry) {
        // The super call must come first, so credentials and retry count are fixed before the
        // endpoint or region is chosen.
        super(new ClasspathPropertiesFileCredentialsProvider(), new ClientConfiguration().withMaxErrorRetry(maxErrorRetry));

        // The equals check is case-sensitive, so "Local" takes the region path, and a null name
        // throws NullPointerException. In local mode regionName is never read.
        if (nameOfDatabase.equals("local")) {
            setEndpoint(endPoint);
        } else {
            // Regions.valueOf takes an enum constant name such as "EU_WEST_1", not "eu-west-1",
            // and throws IllegalArgumentException for unknown names.
            Region region = Region.getRegion(Regions.valueOf(regionName));
            setRegion(region);
        }
        this.nameOfDatabase = nameOfDatabase;
    }

    /**
     * Uses the default local endpoint when nameOfDatabase is "local".
     */
    public AppDynamoDBClient(String nameOfDatabase, String regionName, int maxErrorRetry) {
        this(nameOfDatabase, regionName, "http://localhost:8000", maxErrorRetry);
    }

    public AppDynamoDBClient(String nameOfDatabase, String regionName, int maxErrorRetry, String filePath) {
        // This variant reads credentials from the named classpath file and repeats the routing
        // with a fixed localhost:8000 endpoint, because its different super call prevents
        // delegating.
        super(new ClasspathPropertiesFileCredentialsProvider(filePath), new ClientConfiguration().withMaxErrorRetry(maxErrorRetry));
        if (nameOfDatabase.equals("local")) {
            setEndpoint("http://localhost:8000");
        } else {
            Region region = Region.getRegion(Regions.valueOf(regionName));
            setRegion(region);
        }
        this.nameOfDatabase = nameOfDatabase;
    }

    public String getNameOfDatabase() {
        return nameOfDatabase;
    }
}
