package com.zaltavia.statistics.session;

/**
 * Adds nothing to AppEvent, so it keeps the app_event table and record type 1.
 */
public class RealtimeAppEvent extends AppEvent {

}
