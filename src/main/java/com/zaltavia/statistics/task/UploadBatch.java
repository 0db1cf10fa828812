package com.zaltavia.statistics.task;

import android.content.Context;
import android.util.SparseArray;

import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.config.ConfigManager;
import com.zaltavia.statistics.core.UploadPreferences;
import com.zaltavia.statistics.crash.HttpStatusException;
import com.zaltavia.statistics.datamanager.DataManager;
import com.zaltavia.statistics.projecttype.ProjectManager;
import com.zaltavia.statistics.upload.UploadSizeCalculator;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.GzipUtils;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.NetworkUtils2;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

/**
 * One upload: a packet of at most the allowed size with the record counts the allocator gave
 * each type, POSTed to the statistics server. The server answers gzip JSON whose "s" is 900 or
 * 901 on success (900 also asks for a config update). Any other answer throws, so the listener's
 * onFailure ends the chain of batches.
 */
public class UploadBatch extends BaseTask {
    /**
     * Example: three batches in one round get ids 0, 1 and 2; resetBatchIds starts the next round
     * at 0 again.
     */
    private static int nextBatchId = 0;

    private final Context context;
    private final SparseArray<Integer> typeToCount;
    private final int batchId;

    private UploadBatch(Context context, SparseArray<Integer> typeToCount, int batchId) {
        this.context = context;
        this.typeToCount = typeToCount;
        this.batchId = batchId;
    }

    public static UploadBatch create(Context context, SparseArray<Integer> typeToCount) {
        return new UploadBatch(context, typeToCount, nextBatchId++);
    }

    /**
     * Called once per round, before the round's batches are created.
     */
    public static void resetBatchIds() {
        nextBatchId = 0;
    }

    public int getBatchId() {
        return batchId;
    }

    @Override
    protected void doWork() {
        int limit = new UploadSizeCalculator().getUploadLimit();
        byte[] packet = DataManager.getInstance(context).buildPacket(false, limit, typeToCount);
        // Nothing to send: no request is made, and BaseTask then reports success to the listener.
        if (packet.length == 0) {
            return;
        }
        ProjectManager projectManager = ProjectManager.getInstance();
        String url = CommonUtils.isTestServer() ? projectManager.getUploadUrl() : projectManager.getBackupUploadUrl();
        // The upload url already carries a query, so the extra parameters start with an ampersand.
        HttpPost post = new HttpPost(url + "&d=0&t=" + System.currentTimeMillis());
        post.setEntity(new ByteArrayEntity(packet));
        // Holds either the status or the exception from the callback. If no callback has run when
        // execute returns, it stays null and the check below fails the batch.
        final Object[] result = new Object[1];
        HttpUtils.execute(post, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                try {
                    byte[] body = GzipUtils.decompress(HttpUtils.readBytes(response.getEntity().getContent()));
                    result[0] = new JSONObject(new String(body, "UTF-8")).getInt("s");
                } catch (Exception e) {
                    result[0] = e;
                }
            }

            @Override
            public void onFailure(Exception exception) {
                result[0] = exception;
            }
        });
        // Anything but the integer 900 or 901 fails: a stored exception is wrapped, and any other
        // status becomes an HttpStatusException.
        if (!(result[0] instanceof Integer) || ((Integer) result[0] != 900 && (Integer) result[0] != 901)) {
            throw new RuntimeException(result[0] instanceof Exception ? (Exception) result[0]
                    : new HttpStatusException("upload rejected, s = " + result[0]));
        }
        // Counters are saved and traffic is counted only after the server has accepted the packet.
        DataManager.getInstance(context).saveCounters();
        UploadPreferences preferences = UploadPreferences.getInstance(context);
        if (NetworkUtils2.isMobileNetwork(context)) {
            // Only mobile traffic is added to today's total, counted as the size of the sent
            // packet.
            preferences.addUploadedSizeByGprsToday(packet.length);
        }
        preferences.setPreviousUploadTime(System.currentTimeMillis());
        // The check above ensures result[0] is an Integer, so this cast cannot fail.
        if ((Integer) result[0] == 900) {
            ConfigManager.getInstance(context).requestConfig();
        }
    }
}
