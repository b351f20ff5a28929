package com.caldenor.everlink.backend;

import static com.caldenor.everlink.LocalCloud.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.caldenor.everlink.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DynamoDbTalkerTest {

    /** What a DatabaseCaller receives, with a flag, since null is a possible answer. */
    private static final class Answer implements DatabaseCaller {
        final AtomicReference<DatabaseQueryType> result = new AtomicReference<>();
        volatile boolean arrived;

        @Override
        public void finishedDatabaseQuery(DatabaseQueryType queryType) {
            result.set(queryType);
            arrived = true;
        }

        DatabaseQueryType await() {
            waitUntil(() -> arrived);
            return result.get();
        }
    }

    private static boolean scanHas(DynamoDbTalker talker, String table, String key, String id) {
        Answer answer = new Answer();
        talker.getItemsFromTable(answer, table).execute();
        for (Map<String, AttributeValue> item : ((TableScan) answer.await()).getScanResult().getItems()) {
            if (id.equals(item.get(key).getS())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pushPullScanAndDeleteOnBothTables() {
        LocalCloud.signedInId();
        DynamoDbTalker talker = new DynamoDbTalker(RuntimeEnvironment.getApplication());

        String userId = "us-east-1:" + UUID.randomUUID();
        DbProfileItem profile = LocalCloud.profile(userId, "Grace", "Hopper");
        profile.addConnectedUser("us-east-1:" + UUID.randomUUID());
        talker.pushItem(profile);
        waitUntil(() -> LocalCloud.mapper().load(DbProfileItem.class, userId) != null);

        Answer pulled = new Answer();
        talker.pullItem(pulled, userId, 7, DbProfileItem.class).execute();
        DbProfileItem back = (DbProfileItem) pulled.await();
        assertEquals(7, back.getQueryCode());
        assertEquals("Grace", back.getFirstName());
        assertEquals(profile.getConnectedUsersArray(), back.getConnectedUsersArray());
        assertTrue(scanHas(talker, "ProfileData", "cognitoId", userId));

        String eventId = userId + "=event=1";
        DbEventItem event = new DbEventItem();
        event.setEventId(eventId);
        event.setEventName("Mixer");
        event.addAtendee("going", userId);
        talker.pushItem(event);
        waitUntil(() -> LocalCloud.mapper().load(DbEventItem.class, eventId) != null);

        Answer pulledEvent = new Answer();
        talker.pullItem(pulledEvent, eventId, 3, DbEventItem.class).execute();
        DbEventItem eventBack = (DbEventItem) pulledEvent.await();
        assertEquals("Mixer", eventBack.getEventName());
        assertEquals(event.getGoingList(), eventBack.getGoingList());
        assertTrue(scanHas(talker, "EventData", "eventId", eventId));

        talker.deleteItem(event);
        talker.deleteItem(profile);
        waitUntil(() -> LocalCloud.mapper().load(DbEventItem.class, eventId) == null
                && LocalCloud.mapper().load(DbProfileItem.class, userId) == null);
    }

    @Test
    public void pullOfAMissingKeyGivesNullToTheCaller() {
        LocalCloud.signedInId();
        DynamoDbTalker talker = new DynamoDbTalker(RuntimeEnvironment.getApplication());
        Answer profile = new Answer();
        talker.pullItem(profile, "us-east-1:" + UUID.randomUUID(), 1, DbProfileItem.class).execute();
        assertNull(profile.await());
        Answer event = new Answer();
        talker.pullItem(event, "no-such-event-" + UUID.randomUUID(), 1, DbEventItem.class).execute();
        assertNull(event.await());
    }
}
