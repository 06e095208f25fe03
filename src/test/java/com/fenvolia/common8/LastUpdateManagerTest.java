/*
 * Tests that LastReceivedCommandFactory keeps recent updates and finds them by message id. Each
 * stored update broadcasts a REQUEST_QUERY that carries a pass-through message id. An
 * IntentCommand that carries one of these ids gets back the update that made it, while the oldest
 * updates are dropped. Without an id, the lookup gives the newest update or the last one that
 * matches a predicate.
 */
package com.fenvolia.common8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.fenvolia.common.tasker.Command;
import com.fenvolia.common.tasker.IntentCommand;
import com.fenvolia.common.tasker.LastReceivedCommand;
import com.fenvolia.common.tasker.LastReceivedCommandFactory;
import com.fenvolia.common.tasker.TaskerPlugin;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LastUpdateManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLatestUpdatesAreKeptAndFoundByTheMessageIdOfTheirQueryRequest() {
        LastReceivedCommandFactory commands = new LastReceivedCommandFactory();
        // 53 updates, more than the store keeps.
        for (int i = 0; i < 53; i++) commands.setLastUpdate(app, new Command("command " + i));

        // each update asked Tasker to query the condition; the query comes back with its message id
        List<Integer> messageIds = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.twofortyfouram.locale.intent.action.REQUEST_QUERY".equals(i.getAction()))
                .map(TaskerPlugin.Event::retrievePassThroughMessageID).collect(Collectors.toList());
        // Exactly one query request per stored update.
        assertEquals(53, messageIds.size());
        IntentCommand condition = new IntentCommand(app);

        condition.setMessageId(messageIds.get(10));
        assertEquals("command 10", commands.getLastUpdate(condition).getUpdate().getMessage());
        condition.setMessageId(messageIds.get(52));
        LastReceivedCommand latest = commands.getLastUpdate(condition);
        assertEquals("command 52", latest.getUpdate().getMessage());
        // The returned update carries the same message id that its query used.
        assertEquals((int) messageIds.get(52), latest.getMessageId());
        // only about the last fifty are kept
        condition.setMessageId(messageIds.get(0));
        // The first of the 53 updates has been dropped, so its id finds nothing.
        assertNull(commands.getLastUpdate(condition));

        // without a message id: the newest, or the last one matching
        condition.setMessageId(-1);
        assertEquals("command 52", commands.getLastUpdate(condition).getUpdate().getMessage());
        // Searching from the newest, 52, 51 and 50 do not end in 9, so the predicate first matches
        // command 49.
        assertEquals("command 49", commands.getLastUpdate(null, u -> u.getUpdate().getMessage().endsWith("9")).getUpdate().getMessage());
    }
}
