/*
 * Holds one Volley request queue behind a lazily created singleton; callers hand requests to
 * action, which only enqueues them.
 */
package org.brivirel.mockup.server;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ServerActor {
	private RequestQueue mQueue;
	private Context mContext;
	private static volatile ServerActor sInstance;

	/**
	 * Double-checked locking on the volatile field; only the first caller's Context builds the
	 * queue, and later arguments are ignored.
	 */
	public static ServerActor getInstance(Context ctx) {
		if (sInstance == null) {
			synchronized (ServerActor.class) {
				if (sInstance == null) {
					sInstance = new ServerActor(ctx);
				}
			}
		}
		return sInstance;
	}

	public ServerActor(Context ctx) {
		mContext = ctx;
		mQueue = Volley.newRequestQueue(mContext);
	}

	public void action(Request action) {
		mQueue.add(action);
	}
}
