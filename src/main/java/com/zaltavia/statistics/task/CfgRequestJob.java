package com.zaltavia.statistics.task;

import com.zaltavia.statistics.callback.ConfigCallback;
import com.zaltavia.statistics.callback.HttpCallback;
import com.zaltavia.statistics.config.ConfigParser;
import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.projecttype.ProjectManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.HttpUtils;
import com.zaltavia.statistics.util.SdkLogger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Fetches the server config (RC4 + gzip, see ConfigParser) for the given config version. Runs on
 * the caller's thread, which must not be the main thread.
 */
public class CfgRequestJob extends BaseTask {
    private final ConfigCallback callback;
    private final int version;

    public CfgRequestJob(ConfigCallback callback, int version) {
        this.callback = callback;
        this.version = version;
    }

    @Override
    protected void doWork() {
        ProjectManager projectManager = ProjectManager.getInstance();
        // getSyncUrl is chosen when isTestServer is true, otherwise getBackupSyncUrl.
        String url = CommonUtils.isTestServer() ? projectManager.getSyncUrl() : projectManager.getBackupSyncUrl();
        // Example: version 3 requests url?a=3&b=7&c= followed by the app id, appended as is.
        HttpPost post = new HttpPost(url + "?a=" + version + "&b=7&c=" + ZaltaViaManager.getAppId());
        HttpUtils.execute(post, new HttpCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                String status = HttpUtils.getStatusHeader(response);
                // An empty or non-numeric status header counts as success and the body is parsed;
                // only a numeric status other than 200 is an error.
                if (status.length() > 0 && !status.equals("200") && status.matches("\\d+")) {
                    callback.onError();
                    return;
                }
                try {
                    callback.onSuccess(ConfigParser.parse(HttpUtils.getResponseStream(response)));
                } catch (Throwable t) {
                    SdkLogger.logErrorTrace(t);
                    callback.onError();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                callback.onError();
            }
        });
    }
}
