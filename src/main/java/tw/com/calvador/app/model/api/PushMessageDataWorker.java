/*
 * Runs as a map step on a fetched message set and mirrors it into the local message table before
 * passing it on. Each of the three lists is tagged with its message type and parsed start and end
 * times. Categories that came back empty are then wiped, stored rows whose id is missing from the
 * response or whose type changed are deleted, and every received message is updated or inserted by
 * id. The returned set is the same object, now carrying those types and times.
 */
package tw.com.calvador.app.model.api;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.rxjava3.functions.Function;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.SmileDatabase;
import tw.com.calvador.app.model.dao.SmileMessageDao;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.SmileMessage;
import tw.com.calvador.app.model.entity.SmileMessageSet;
import tw.net.zalratec.android.lib.java.api.PicApiException;

public class PushMessageDataWorker implements Function<SmileApiData<SmileMessageSet>, SmileMessageSet> {
    /**
     * Held weakly and read only when the database singleton has not been initialised yet.
     */
    private WeakReference<Context> ctxRef;

    PushMessageDataWorker(Context context) {
        ctxRef = new WeakReference<>(context);
    }

    @Override
    public SmileMessageSet apply(SmileApiData<SmileMessageSet> apiData) throws Throwable {
        Context context = ctxRef.get();
        // A failed call or one without data becomes a PicApiException with the server's
        // description and return code, which stops the sync before any database change.
        if (!apiData.isSuccessful() || apiData.getData() == null) {
            PicApiException e = new PicApiException(apiData.getRetrunDesc());
            e.setErrorCode(apiData.getReturnCode());
            throw e;
        }

        SmileMessageSet dataset = apiData.getData();
        List<SmileMessage> announcements = dataset.getAnnouncements();
        // Sets the type used for sorting and for deletions.
        prepareData(announcements, SmileMessage.TYPE_ANNOUNCEMENT);
        List<SmileMessage> personalMessages = dataset.getPersonalMessages();
        prepareData(personalMessages, SmileMessage.TYPE_PERSONAL);
        List<SmileMessage> activities = dataset.getActivities();
        prepareData(activities, SmileMessage.TYPE_ACTIVITY);

        // Initialises the database from the application context on first use, then fetches the
        // singleton again.
        SmileDatabase database = SmileDatabase.shared();
        if (database == null) {
            SmileDatabase.init(context.getApplicationContext());
            database = SmileDatabase.shared();
        }
        SmileMessageDao dao = database.smileMessageDao();
        // Stored rows are read before any per-type deletion below, so this list can still name
        // rows that those deletions remove.
        List<SmileMessage> messages = dao.getAllMessages();
        // Maps each received non-empty id to its type; an id seen in several lists keeps the first
        // type, in the order announcements, personal, activities.
        Map<String, Integer> messageIDs = new HashMap<>();

        if (announcements != null && !announcements.isEmpty()) {
            for (SmileMessage msg : announcements) {
                if (!TextUtils.isEmpty(msg.getMessageId()) && !messageIDs.containsKey(msg.getMessageId())) {
                    messageIDs.put(msg.getMessageId(), msg.getMessageType());
                }
            }
        } else {
            // An absent or empty category deletes every stored row of that type.
            dao.deleteMessageByType(SmileMessage.TYPE_ANNOUNCEMENT);
        }
        if (personalMessages != null && !personalMessages.isEmpty()) {
            for (SmileMessage msg : personalMessages) {
                if (!TextUtils.isEmpty(msg.getMessageId()) && !messageIDs.containsKey(msg.getMessageId())) {
                    messageIDs.put(msg.getMessageId(), msg.getMessageType());
                }
            }
        } else {
            dao.deleteMessageByType(SmileMessage.TYPE_PERSONAL);
        }
        if (activities != null && !activities.isEmpty()) {
            for (SmileMessage msg : activities) {
                if (!TextUtils.isEmpty(msg.getMessageId()) && !messageIDs.containsKey(msg.getMessageId())) {
                    messageIDs.put(msg.getMessageId(), msg.getMessageType());
                }
            }
        } else {
            dao.deleteMessageByType(SmileMessage.TYPE_ACTIVITY);
        }
        // Each stored message whose id was not received, or was received under a different type,
        // is deleted; with nothing received this step is skipped, leaving only the per-type
        // deletions above.
        if (!messageIDs.isEmpty() && !messages.isEmpty()) {
            for (SmileMessage msg : messages) {
                if (messageIDs.containsKey(msg.getMessageId())) {
                    // Example: a stored row "A" of TYPE_PERSONAL that now arrives as an
                    // announcement is deleted here and reinserted by insertOrUpdate with the new
                    // type.
                    if (messageIDs.get(msg.getMessageId()) != msg.getMessageType()) {
                        dao.deleteMessageById(msg.getMessageId());
                    }
                } else {
                    dao.deleteMessageById(msg.getMessageId());
                }
            }
        }
        // Runs after all deletions, so rows dropped for a type change are inserted fresh rather
        // than updated.
        insertOrUpdate(dao, announcements);
        insertOrUpdate(dao, personalMessages);
        insertOrUpdate(dao, activities);

        return apiData.getData();
    }

    /**
     * Sets each message's type and converts its date strings through AppUtils.stringToDatetime; a
     * missing date stays 0, and a parse exception propagates out of apply.
     */
    private void prepareData(List<SmileMessage> messages, int messageType) throws Exception {
        if (messages != null) {
            for (SmileMessage msg : messages) {
                msg.setMessageType(messageType);
                long startTime = 0L, endTime = 0L;
                if (!TextUtils.isEmpty(msg.getMessageDate())) {
                    startTime = AppUtils.stringToDatetime(msg.getMessageDate());
                }
                if (!TextUtils.isEmpty(msg.getExpirationDate())) {
                    endTime = AppUtils.stringToDatetime(msg.getExpirationDate());
                }
                msg.setMessageDateTime(startTime);
                msg.setExpirationDateTime(endTime);
            }
        }
    }

    /**
     * Updates text, url, times and sort of a row whose id already exists, leaving its stored type
     * as it is, and inserts the whole message otherwise.
     */
    private void insertOrUpdate(SmileMessageDao dao, List<SmileMessage> messages) {
        if (messages != null) {
            for (SmileMessage message : messages) {
                if (dao.getMessageById(message.getMessageId()) != null) {
                    dao.updateMessage(message.getMessageId(), message.getMessage(), message.getUrl(),
                            message.getMessageDateTime(), message.getExpirationDateTime(), message.getSort());
                } else {
                    dao.insertMessage(message);
                }
            }
        }
    }
}
