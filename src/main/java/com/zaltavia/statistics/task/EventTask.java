package com.zaltavia.statistics.task;

import android.content.Context;

import com.zaltavia.statistics.session.AppEvent;
import com.zaltavia.statistics.session.EventBuilder;
import com.zaltavia.statistics.util.CommonUtils;

/**
 * Builds a custom event on the worker thread and stores it (a realtime one goes to the AI engine).
 */
public class EventTask extends BaseTask {
    private final Context context;
    private final EventBuilder builder;

    public EventTask(Context context, EventBuilder builder, long nanoTime) {
        this.context = context;
        this.builder = builder;
    }

    @Override
    protected void doWork() {
        // The event is built when the task runs, not when it is posted.
        AppEvent event = builder.build(context);
        CommonUtils.fillEnvironment(event, context);
        event.save(context);
    }
}
