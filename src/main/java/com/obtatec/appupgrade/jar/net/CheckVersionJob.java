/*
 * Runs one update check for a package and reports the result through the request's CheckCallBack.
 * run first reads the upgrade state in mAppUpgrade to cut short repeated or busy checks; otherwise
 * it sets CHECKING, queries the server through HttpUtils, parses the reply into a NewVersion and
 * stores it in NewVersionPrefs. run and handleJobMessage talk only through MSG codes: run posts a
 * code, and handleJobMessage maps it to a state change and a callback result or error.
 */
package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.os.Message;

import com.obtatec.appupgrade.jar.exception.AppUpgradeException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeParserException;
import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.State;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.net.parser.CheckVersionParser;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class CheckVersionJob extends Job {

    private static final String TAG = "CheckVersionJob";

    private CheckManager.Request mRequest;
    /**
     * Copied from the request when the job is built; true forces a fresh check even when an
     * earlier result or another non-busy state is present.
     */
    private boolean isIgonre = false;

    /**
     * Codes 101 to 106, each matched by a case in handleJobMessage.
     */
    private static final class MSG {
        private final static int BASE_CHECK_MSG = 100;
        /**
         * 检测到新版本
		 */
		static final int MSG_HAVE_NEW_VERSION = BASE_CHECK_MSG + 1;

		static final int MSG_CHECKING = BASE_CHECK_MSG + 2;

        static final int MSG_NETWORK_UNAVAILABLE = BASE_CHECK_MSG + 3;

        static final int MSG_SERVER_CONNECTION_ERROR = BASE_CHECK_MSG + 4;

        /**
		 * 没有检到更新版本
		 */
		static final int MSG_HAVE_NO_VERSION = BASE_CHECK_MSG + 5;

        /**
		 * 正在下载或安装更新中
		 */
		static final int MSG_ALREADY_UPDATE = BASE_CHECK_MSG + 6;

	}

	public CheckVersionJob(Context context, String packageName,CheckManager.Request request) {
		super(context, packageName);
		mRequest = request;
        isIgonre = request.isIgnore();
	}

	@Override
	public void run() {
        State state = mAppUpgrade.getState();
        Log.d(TAG, "^_^check start state = " + state);

        // CHECKING means another check is already in progress, so this job only reports that.
        if (state == State.CHECKING) {
            this.sendMessage(MSG.MSG_CHECKING);
            return;
        } else if (state == State.READY_TO_DOWNLOAD) {
            if (!isIgonre) {
                this.sendMessage(MSG.MSG_HAVE_NEW_VERSION);
                return;
            }
            mAppUpgrade.setState(State.INITIAL);
        } else if (state == State.DOWNLOADING || state == State.INSTALLING) {
            this.sendMessage(MSG.MSG_ALREADY_UPDATE);
            return;
        } else if (isIgonre) {//其他任何状态，只要填写了isIgnore
            mAppUpgrade.setState(State.INITIAL);
        }

        if (mAppUpgrade.getState() == State.INITIAL) {
            // CHECKING is set before the network test, so every early failure below relies on
            // handleJobMessage to put the state back to INITIAL.
            mAppUpgrade.setState(State.CHECKING);
            if (!HttpUtils.isNetworkAvailable(mContext)) {
                this.sendMessage(MSG.MSG_NETWORK_UNAVAILABLE) ;
                return ;
            }

            String response = null;
            try {
                response = HttpUtils.parseString(HttpUtils.checkVersion(mContext, mRequest, mPackageName));
            } catch (AppUpgradeNetException e) {
                response = null;
                e.printStackTrace();
            } catch (AppUpgradeException e) {
                response = null;
                e.printStackTrace();
            }

			// A null response covers both network and other request failures; an empty body is
			// reported as no new version.
			if (response == null) {
                this.sendMessage(MSG.MSG_SERVER_CONNECTION_ERROR) ;
                return ;
            } else if ("".equals(response)) {
                this.sendMessage(MSG.MSG_HAVE_NO_VERSION);
                return;
            }

			CheckVersionParser parser = new CheckVersionParser(mContext, mPackageName);
			NewVersion newVersion = null;
            try {
                newVersion = parser.parser(response);
                // The log upload runs after parsing, so its AppUpgradeNetException is only logged
                // and the parsed version is still stored and reported.
                HttpUtils.uploadLog(mContext,10,newVersion);
            }catch (AppUpgradeNetException e){
                Log.e(TAG,"checkversion upload error: ");
            } catch (AppUpgradeParserException e) {
                Log.e(TAG,"checkversion parser error: "+response);
                this.sendMessage(MSG.MSG_SERVER_CONNECTION_ERROR) ;
                return;
            }
            NewVersionPrefs prefs = new NewVersionPrefs(mContext, mPackageName);
            NewVersion oldVerion = prefs.getNewVersion();
            int oldVersionCode = oldVerion.getVersion();
            // Example: a stored code of 12 and a new code of 13 mark the new version as over the
            // old one; a stored code of 0 or an equal code leaves the flag unset.
            if(oldVersionCode != 0 &&  oldVersionCode != newVersion.getVersion()){
                newVersion.setIsOverOld(true);
            }
			Log.d(TAG, "oldVerion = " + oldVerion);
			Log.d(TAG, "newVerion = " + newVersion);
			// The stored record is replaced before MSG_HAVE_NEW_VERSION is posted, so the callback
			// sees the new version in prefs.
			prefs.setNewVersion(newVersion);
			this.sendMessage(MSG.MSG_HAVE_NEW_VERSION);

		} else {
			Log.e(TAG, "error state = " + mAppUpgrade.getState());
		}
	}

    @Override
    protected void handleJobMessage(Message msg) {
        CheckManager.CheckCallBack callback = mRequest.getCallBack();
        // Every state change sits inside this check, so when the callback is gone the state stays
        // as run left it, for instance CHECKING.
        if(callback != null){
            switch (msg.what){
                case MSG.MSG_ALREADY_UPDATE:
                    callback.onError(2002);
                    break;
                case MSG.MSG_CHECKING:
                    callback.onError(2001);
                    break;
                case MSG.MSG_HAVE_NEW_VERSION:
                    // Only a fresh check moves CHECKING to READY_TO_DOWNLOAD; when run took the
                    // shortcut from an existing READY_TO_DOWNLOAD, this logs and leaves the state,
                    // yet onResult(true) still fires.
                    if (mAppUpgrade.getState() == State.CHECKING) {
                        mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                    }else{
                        Log.e(TAG,"checkversion state error: "+mAppUpgrade.getState());
                    }
                    callback.onResult(true);
                    break;
                case MSG.MSG_HAVE_NO_VERSION:
                    // The no-update, no-network and server-error outcomes all return the state to
                    // INITIAL so that a later check can run.
                    mAppUpgrade.setState(State.INITIAL);
                    callback.onResult(false);
                    break;
                case MSG.MSG_NETWORK_UNAVAILABLE:
                    mAppUpgrade.setState(State.INITIAL);
                    callback.onError(1001);
                    break;
                case MSG.MSG_SERVER_CONNECTION_ERROR:
                    mAppUpgrade.setState(State.INITIAL);
                    callback.onError(1002);
                    break;
                default:
                    break;
            }
        }
    }

	/**
	 * 从响应中解析整个实例
	 */
	private static String parseEntity(HttpEntity entity, String encoding) throws AppUpgradeException {
		Log.d(TAG, "parseEntity");
		if (!entity.isStreaming()) {
			throw new AppUpgradeException("INVALID_RECEIVE_DATA");
		}
		boolean isGzip = false;
		Header head = entity.getContentEncoding();
		if (head != null) {
			String value = head.getValue();
			isGzip = (value.toLowerCase().indexOf("gzip") != -1);
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader bufreader = null;
		InputStream is = null;
		try {
			is = entity.getContent();
			if (isGzip) {
				bufreader = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(is, 2048), encoding));
			} else {
				bufreader = new BufferedReader(new InputStreamReader(is,
						encoding));
			}
			String s;
			while ((s = bufreader.readLine()) != null) {
				sb.append(s);
			}
		} catch (IOException e) {
			throw new AppUpgradeException("INVALID_NEWWORK");
		} finally {
			try {
				if (bufreader != null) {
					bufreader.close();
				}
				if (is != null) {
					is.close();
				}
				consume(entity);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}

}
