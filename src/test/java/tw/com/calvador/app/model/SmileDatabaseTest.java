/*
 * Checks SmileMessageDao on the shared Room database: messages of one type come back ordered by
 * sort ascending, an update changes the text and expiration but keeps the type, and a delete by
 * type leaves other types in place. Every DAO call runs through off, away from the main thread.
 */
package tw.com.calvador.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.calvador.app.model.dao.SmileMessageDao;
import tw.com.calvador.app.model.entity.SmileMessage;

@RunWith(RobolectricTestRunner.class)
public class SmileDatabaseTest {

    /** Room refuses queries on the main thread, as the app's callers run them on io threads. */
    private static <T> T off(Callable<T> work) throws Exception {
        // Each call gets a new single-thread executor; get() blocks until the work finishes and
        // rethrows its failure wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static SmileMessage message(String id, int type, int sort, boolean read) {
        SmileMessage m = new SmileMessage();
        m.setMessageId(id);
        m.setMessage("msg " + id);
        m.setMessageType(type);
        m.setSort(sort);
        m.setRead(read);
        return m;
    }

    @Test
    public void messagesOfATypeAreListedBySortThenUpdatedAndDeletedByTypeAlone() throws Exception {
        SmileMessageDao dao = SmileDatabase.shared().smileMessageDao();
        off(() -> {
            // "a" has sort 2 and "b" sort 1 under type 1, while "c" is type 3, so listing type 1
            // must give "b" then "a" and leave out "c".
            dao.insertMessage(message("a", 1, 2, false));
            dao.insertMessage(message("b", 1, 1, false));
            dao.insertMessage(message("c", 3, 1, true));
            return null;
        });

        List<SmileMessage> announcements = off(() -> dao.getMessageListByType(1));
        assertEquals("b", announcements.get(0).getMessageId());
        assertEquals("a", announcements.get(1).getMessageId());

        off(() -> {
            // Only the message text and the expiration of 20L are checked afterwards; the type
            // must stay 1.
            dao.updateMessage("b", "changed", "https://x", 10L, 20L, 5);
            return null;
        });
        SmileMessage b = off(() -> dao.getMessageById("b"));
        assertEquals("changed", b.getMessage());
        assertEquals(20L, b.getExpirationDateTime());
        assertEquals(1, b.getMessageType());

        off(() -> {
            dao.deleteMessageByType(1);
            return null;
        });
        // A deleted message comes back as null, while "c", of another type, survives.
        assertNull(off(() -> dao.getMessageById("a")));
        assertEquals("c", off(() -> dao.getMessageById("c")).getMessageId());
    }
}
