package tw.com.calvador.app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.calvador.app.model.dao.SmileMessageDao;
import tw.com.calvador.app.model.entity.AD;
import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.RewardItem;
import tw.com.calvador.app.model.entity.SmileMessage;

@RunWith(RobolectricTestRunner.class)
public class SmileDatabaseTest {

    /** Room refuses queries on the main thread, as the app's callers run them on io threads. */
    private static <T> T off(Callable<T> work) throws Exception {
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
    public void messagesAreCountedListedUpdatedAndDeletedByTypeAndReadState() throws Exception {
        SmileMessageDao dao = SmileDatabase.shared().smileMessageDao();
        off(() -> {
            dao.insertMessage(message("a", 1, 2, false));
            dao.insertMessage(message("b", 1, 1, false));
            dao.insertMessage(message("c", 3, 1, true));
            return null;
        });

        assertEquals(Integer.valueOf(2), off(() -> dao.getAllReadStateMessagesCount(false)));
        assertEquals(Integer.valueOf(1), off(() -> dao.getReadStateMessageCountByType(3, true)));
        List<SmileMessage> announcements = off(() -> dao.getMessageListByType(1));
        assertEquals("b", announcements.get(0).getMessageId());
        assertEquals("a", announcements.get(1).getMessageId());

        off(() -> {
            dao.messageRead("a", true);
            dao.updateMessage("b", "changed", "https://x", 10L, 20L, 5);
            return null;
        });
        assertEquals(Integer.valueOf(1), off(() -> dao.getReadStateMessageCountByType(1, false)));
        SmileMessage b = off(() -> dao.getMessageById("b"));
        assertEquals("changed", b.getMessage());
        assertEquals(20L, b.getExpirationDateTime());
        assertEquals(1, b.getMessageType());

        off(() -> {
            dao.deleteMessageByType(1);
            dao.messagesRead(false);
            return null;
        });
        assertEquals(Integer.valueOf(1), off(() -> dao.getAllReadStateMessagesCount(false)));
        assertNull(off(() -> dao.getMessageById("a")));
    }

    @Test
    public void catalogueBannersAndOilPricesComeBackInTheirOrder() throws Exception {
        SmileDatabase db = SmileDatabase.shared();
        RewardItem cheap = new RewardItem();
        cheap.setId("R1");
        cheap.setOpenPoint(50);
        RewardItem dear = new RewardItem();
        dear.setId("R2");
        dear.setOpenPoint(500);
        AD second = new AD();
        second.setId("B2");
        second.setSort(2);
        AD first = new AD();
        first.setId("B1");
        first.setSort(1);
        OilInfo oil = new OilInfo();
        oil.setId("九五");
        off(() -> {
            db.rewardItemDao().insertAll(Arrays.asList(dear, cheap));
            db.adBannerDao().insertAll(Arrays.asList(second, first));
            db.oilDao().insertAll(Arrays.asList(oil));
            db.oilDao().updatePriceById("九五", 31.5f);
            return null;
        });

        assertEquals("R1", off(() -> db.rewardItemDao().getOpenPointAscendingList()).get(0).getId());
        assertEquals("R2", off(() -> db.rewardItemDao().getOpenPointDescendingList()).get(0).getId());
        assertEquals(500, off(() -> db.rewardItemDao().getRewardById("R2")).getOpenPoint());
        assertEquals("B1", off(() -> db.adBannerDao().getAllBySorting()).get(0).getId());
        assertEquals(31.5f, off(() -> db.oilDao().getAll()).get(0).getPrice(), 0.001f);

        off(() -> {
            db.rewardItemDao().deleteAll();
            return null;
        });
        assertEquals(0, off(() -> db.rewardItemDao().getOpenPointAscendingList()).size());
    }
}
