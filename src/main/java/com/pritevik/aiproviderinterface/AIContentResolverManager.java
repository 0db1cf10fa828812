package com.pritevik.aiproviderinterface;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A class which obtain related API to manipulate some content provider
 * such as inserting new data, registering content changed observer callback and so forth.
 * It's a wrapper class of ContentResolve mostly.
 *
 */
public class AIContentResolverManager implements IContentResolverManager {
    static final String TAG =AIContentResolverManager.class.getSimpleName();
    private static volatile AIContentResolverManager INSTANCE;

    private static ContentResolver mContentResolver;

    private ArrayList<SaveStateEventCallback>mCallbacks = new ArrayList<SaveStateEventCallback>();
    private Handler handler =new Handler(Looper.getMainLooper());


    /**
     * Get current AIContentResolverManager instance.If not have, create a new instance.
     */
    public static AIContentResolverManager getInstance( Context context){
        // Double-checked creation under the class lock; the context passed on later calls is
        // ignored once an instance exists.
        if(INSTANCE==null){
            synchronized (AIContentResolverManager.class){
                if(INSTANCE==null){
                   INSTANCE = new AIContentResolverManager(context);
                }
            }
        }
        return INSTANCE;
    }

    public  Context mContext;
    private AIContentResolverManager( Context context){
        mContext = context;
        // Static resolver shared by every instance; the save methods fetch it again from the
        // context if it is ever null.
        mContentResolver = mContext.getContentResolver();
    }

    @Override
    public void saveActivityEventData(ContentValues values) {
        // Null values are dropped silently, with no insert and no callback.
        if(values!=null) {
            if(mContentResolver==null){
                mContentResolver= mContext.getContentResolver();
            }
            // A later insert outcome arrives through the activity table observer or the insert
            // error broadcast, not from this call.
            mContentResolver.insert(AIEngineContract.CONTENT_ACTIVITY_TABLE, values);
        }
    }

    @Override
    public void saveAppEventData(ContentValues values){
        if(values!=null) {
            if(mContentResolver==null){
                mContentResolver= mContext.getContentResolver();
            }
            mContentResolver.insert(AIEngineContract.CONTENT_APP_EVENT_TABLE, values);
        }
    }


    @Override
    public  void registerEventSavedStateListener(SaveStateEventCallback callback) {
        // Same lock as instance creation, so registration and teardown never interleave with each
        // other.
        synchronized (AIContentResolverManager.class){
            if(callback!=null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
                // Observers and receiver are attached once, when the first listener arrives; later
                // listeners share them.
                if(mCallbacks.size()==1){
                    registerAIContentObserver();
                    registerContentInsertStateReceiver();
                }
            }
        }
    }

    private void registerContentInsertStateReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AIEngineContract.ACTION_AI_ENGINE_CONTENT_INSERT_ERROR);
        // Android 14 refuses a receiver of a non-system action without an export flag; the AI
        // engine is another app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mAIEngineContentInsertStateReceiver,intentFilter,Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mAIEngineContentInsertStateReceiver,intentFilter);
        }
    }

    private void unregisterContentInsertStateReceiver(){
        mContext.unregisterReceiver(mAIEngineContentInsertStateReceiver);
    }

    @Override
    public  void unregisterEventSavedStateListener(SaveStateEventCallback callback) {
        synchronized (AIContentResolverManager.class){
            if(callback!=null) {
                // only tear down when the last registered listener has actually been removed
                if(mCallbacks.remove(callback) && mCallbacks.isEmpty()){
                    unregisterContentInsertStateReceiver();
                    unregisterAIContentObserver();
                }
            }
        }
    }

    /**
     * Runs on the main looper for both observers and the receiver, and without the class lock, so
     * listeners should be changed from the main thread too.
     */
    final void notifyListeners(int type, boolean result) {
        for(int i=0;i< mCallbacks.size();i++){
            SaveStateEventCallback callback = mCallbacks.get(i);
            if(result) {
                callback.onSuccess(type);
            }else {
                callback.onError(type);
            }
        }
    }

    private void registerAIContentObserver(){
        if(mContentResolver!=null) {
            mContentResolver.registerContentObserver(AIEngineContract.CONTENT_ACTIVITY_TABLE, true, mActivityEventTableContentObserver);
            mContentResolver.registerContentObserver(AIEngineContract.CONTENT_APP_EVENT_TABLE, true, mAppEventTableContentObserver);
        }
    }


    private void unregisterAIContentObserver(){
        if(mContentResolver!=null){
            mContentResolver.unregisterContentObserver(mActivityEventTableContentObserver);
            mContentResolver.unregisterContentObserver(mAppEventTableContentObserver);
        }
    }

    /**
     * Release related resources.
     */
    @Override
    public void release(){
        // Drops the listeners with the observers and the receiver, then the singleton reference.
        synchronized (AIContentResolverManager.class){
            if(!mCallbacks.isEmpty()){
                mCallbacks.clear();
                unregisterContentInsertStateReceiver();
                unregisterAIContentObserver();
            }
            INSTANCE =null;
        }
    }

    private final BroadcastReceiver mAIEngineContentInsertStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extra reads as 0, which matches neither type and is ignored.
            int errorNum = intent.getIntExtra(AIEngineContract.ERROR_CODE,0);
            if(AIEngineContract.TYPE_ACTIVITY_EVENT==errorNum){
                GnLog.d(TAG,"mAppEventTableContentObserver:TYPE_ACTIVITY_EVENT save error");
                notifyListeners(AIEngineContract.TYPE_ACTIVITY_EVENT,false);
            }else if(AIEngineContract.TYPE_APP_EVENT==errorNum){
                notifyListeners(AIEngineContract.TYPE_APP_EVENT,false);
                GnLog.d(TAG,"mAppEventTableContentObserver:TYPE_APP_EVENT save error");
            }
        }
    };

    /**
     * Both observers post to the main looper handler, so onSuccess always runs on the main thread.
     */
    private final ContentObserver mActivityEventTableContentObserver =  new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            // Any change under the activity table URI, including descendants, counts as a success
            // for TYPE_ACTIVITY_EVENT.
            notifyListeners(AIEngineContract.TYPE_ACTIVITY_EVENT,true);
        }
    };

    private final ContentObserver mAppEventTableContentObserver  =  new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            notifyListeners(AIEngineContract.TYPE_APP_EVENT,true);
        }
    };
}
