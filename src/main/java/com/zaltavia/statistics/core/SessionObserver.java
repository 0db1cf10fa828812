/*
 * Decides whether a resume starts a new session or continues the current one, and adds up session
 * time across pauses. handleSessionResume restores the stored session on first use, then either
 * creates a new SessionRecord or resets the resume timestamps. handleSessionPause adds the seconds
 * since the last resume to a running count and stores the quit time and duration. The gap since
 * the last pause is measured by nanoTime when a pause time is known and by stored wall-clock quit
 * time when it is -1. A sendNow flag, true on ActivityObserver's events and false on
 * SessionStartTask's and SessionPauseTask's, controls which events may reopen or end a session.
 */
package com.zaltavia.statistics.core;

import android.content.ContentValues;
import android.content.Context;

import com.zaltavia.statistics.event.NamedEvent;
import com.zaltavia.statistics.event.PersistentEvent;
import com.zaltavia.statistics.event.TimedEvent;
import com.zaltavia.statistics.event.TransientEvent;
import com.zaltavia.statistics.session.SessionRecord;
import com.zaltavia.statistics.datamanager.DataManager;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.IdGenerator;
import com.zaltavia.statistics.util.SdkLogger;

import java.util.concurrent.TimeUnit;

public class SessionObserver {

    /**
     * Volatile so readers such as getSessionId see the latest instance; it stays null until the
     * first resume or restore.
     */
    private volatile SessionEvent session = null;

    /**
     * 1：当天的第一个会话，0：当天已经有过会话
     */
    private int sessionType = 1;

    private Context context;

    protected SessionObserver(Context context) {
        this.context = context;
    }

    /**
     * Rebuilds the session from the stored SESSION record as not resumed, with its last quit time
     * as the interval time, so the first resume can be measured against it; a record stamped today
     * makes the next new session type 0.
     */
    private void restoreSession() {
        SessionRecord record = (SessionRecord) DataManager.getInstance(context).getRecord(TrackEventTypes.EventType.SESSION);
        if (record != null) {
            long timestamp = record.getTimestamp();
            session = new SessionEvent(record.getSessionId(), timestamp, -1, -1);
            session.setIntervalTime(record.getLastQuitTime());
            session.setResumed(false);
            if (CommonUtils.isToday(record.getTimestamp())) {
                sessionType = 0;
            }
        }
    }

    public void handleSessionResume(TransientEvent eventToSend) {
        if (session == null) {
            restoreSession();
        }

        // resumed is true between a handled resume and its pause. A second non-persistent resume
        // in that window is dropped.
        if (session != null && session.isResumed() && !eventToSend.isSendNow()) {
            SdkLogger.logDebug("SessionObserver", "handleSessionResume , session is resumed  , ignore resume by user");
            return;
        }

        if (isNewSession(eventToSend)) {
            createNewSession(eventToSend);
        } else {
            updateSessionTimes(eventToSend);
        }

        // The flag is stored on both paths, so a continued session takes the latest resume's flag,
        // which handleSessionPause checks later.
        session.setSendNow(eventToSend.isSendNow());

        session.setResumed(true);
    }

    private boolean isNewSession(TransientEvent eventToSend) {
        boolean needNewSesssion = true;
        if (session != null) {
            // A task resume followed by an activity resume while the session is resumed forces a
            // new session; otherwise the gap since the last pause decides, using the wall clock
            // when the pause time is -1 and nanoTime when it is not.
            if (session.isResumed() && eventToSend.isSendNow() && !session.isSendNow()) {
                SdkLogger.logDebug("SessionObserver", "isNewSession , session is resumed , two type resume , new session ");
            } else {
                long previousPauseTime = session.getPauseTime();
                if (previousPauseTime == -1) {
                    needNewSesssion = checkByAbsoluteTime(eventToSend);
                } else {
                    needNewSesssion = checkByRelativeTime(previousPauseTime, eventToSend);
                }

            }
        }
        return needNewSesssion;
    }

    private boolean checkByRelativeTime(long previousPauseTime, TransientEvent eventToSend) {
        boolean needNewSesssion = false;
        long currentPauseTime = eventToSend.getNanoTime();
        long delta = currentPauseTime - previousPauseTime;
        long interval = ZaltaViaManager.getInstance(context).getSessionInterval();
        // The gap is converted to ms and compared with the interval in ms; a pause at 10 s and a
        // resume at 45 s give 35000, which starts a new session when the interval is 30000.
        long sessionInterval = TimeUnit.NANOSECONDS.toMillis(delta);
        if (sessionInterval > interval) {
            needNewSesssion = true;
            SdkLogger.logDebugForced(SdkLogger.buildCallerLabel("checkByRelativeTime") + " new session, sessionInterval " + sessionInterval);
        }
        return needNewSesssion;
    }

    private boolean checkByAbsoluteTime(TransientEvent eventToSend) {
        boolean needNewSesssion = true;
        long endTime = session.getIntervalTime();
        // A missing quit time (0 or less) means a new session, and so does a negative gap, such as
        // after the wall clock moved back; a quit at 1,000,000 ms and a resume at 1,020,000 ms
        // continue the session under an interval of 30000.
        if (endTime > 0) {
            long currentStartTime = eventToSend.getTimeMillis();
            long sessionInterval = currentStartTime - endTime;
            if (sessionInterval <= ZaltaViaManager.getInstance(context).getSessionInterval() && sessionInterval >= 0) {
                needNewSesssion = false;
            } else {
                SdkLogger.logWarnForced(SdkLogger.buildCallerLabel("checkByAbsoluteTime") + " new session, sessionInterval " + sessionInterval);
            }
        }
        return needNewSesssion;
    }

    /**
     * Continuing a session moves its reference point: startTime becomes the wall-clock ms and
     * endTime the nanoTime, which handleSessionPause measures from.
     */
    private void updateSessionTimes(TransientEvent eventToSend) {
        session.setStartTime(eventToSend.getTimeMillis());
        session.setEndTime(eventToSend.getNanoTime());
    }

    /**
     * Returns the length of the gap before this resume in whole seconds, not the length of the
     * previous session. It measures by nanoTime from the last pause, or by wall clock from the
     * stored quit time when the pause time is -1. It returns 0 with no session or no quit time,
     * and a pause at 5 s with a resume at 65 s gives 60.
     */
    private long calculateSessionDuration(TransientEvent eventToSend) {
        long duration = 0;
        if (session != null) {
            long sessionDeltaTime = 0;
            if (session.getPauseTime() == -1) {
                if (session.getIntervalTime() <= 0) {
                    return duration;
                }
                sessionDeltaTime = TimeUnit.MILLISECONDS.toNanos(eventToSend.getTimeMillis() - session.getIntervalTime());
            } else {
                sessionDeltaTime = eventToSend.getNanoTime() - session.getPauseTime();
            }
            duration = TimeUnit.NANOSECONDS.toSeconds(sessionDeltaTime);
        }
        return duration;
    }

    private void createNewSession(TransientEvent eventToSend) {
        // TimedInfo's endTime is a session's start in ms (the constructor's second argument). When
        // the previous session began on an earlier day, this one is the day's first again.
        if (session != null && !CommonUtils.isToday(session.endTime)) {
            sessionType = 1;
        }
        long sessionDuration = calculateSessionDuration(eventToSend);
        SessionRecord record = IdGenerator.createSessionRecord(context, eventToSend.getTimeMillis(), sessionDuration, getSessionType());
        //noinspection UnnecessaryLocalVariable
        long currentTimeMillis = eventToSend.getTimeMillis();
        final long currentNanoTime = eventToSend.getNanoTime();
        session = new SessionEvent(record.getSessionId(), currentTimeMillis, currentTimeMillis, currentNanoTime);
        session.setSendNow(eventToSend.isSendNow());

        TimedEvent parent = eventToSend.getParent();
        // A non-null parent must be a NamedEvent, as onActivityResume sets it;
        // ActivityObserver.updateCurrentActivity reads this finished flag as the record's
        // persistent flag.
        if (parent != null) {
            ((NamedEvent) parent).setFinished(true);
        }

        DataManager.getInstance(context).saveRecord(record);
        // Later sessions of the same day are typed 0.
        sessionType = 0;
    }

    public int getSessionType() {
        return sessionType;
    }

    /**
     * Reads the volatile field once, so the null check and getName use the same instance.
     */
    public String getSessionId() {
        SessionEvent current = session;
        return current != null ? current.getName() : null;
    }

    public void handleSessionPause(PersistentEvent eventToSend) {
        if (session == null) {
            SdkLogger.logDebug("SessionObserver", "handleSessionPause no session there");
            return;
        }
        // A pause is accepted only once per resume, because resumed is cleared at the end.
        if (!session.isResumed()) {
            SdkLogger.logDebug("SessionObserver", "handleSessionPause session  not resumed, ignore pause");
            return;
        }

        // A session last resumed with sendNow true cannot be ended by a pause with sendNow false,
        // such as SessionPauseTask's.
        if (session.isResumed() && session.isSendNow() && !eventToSend.isSendNow()) {
            SdkLogger.logDebug("SessionObserver", "handleSessionPause session  start by activity, pasu not. ignore pause");
            return;
        }

        long sessionEndTime = eventToSend.getNanoTime();

        long deltaTime = sessionEndTime - session.getEndTime();

        // The count adds up seconds over resume-to-pause spans; a count of 20, a resume at 100 s
        // and a pause at 130 s give 50.
        final int durationInSeconds = (int) (session.getCount() + TimeUnit.NANOSECONDS.toSeconds(deltaTime));
        session.setCount(durationInSeconds);
        session.setPauseTime(sessionEndTime);
        session.setIntervalTime(eventToSend.getTimeMillis());

        ContentValues cv = new ContentValues();
        cv.put("last_quit_time", eventToSend.getTimeMillis());
        cv.put("duration", durationInSeconds);

        // Stores last_quit_time and the running duration for the SESSION type.
        DataManager.getInstance(context).insert(TrackEventTypes.EventType.SESSION, cv);
        session.setResumed(false);
    }
}
