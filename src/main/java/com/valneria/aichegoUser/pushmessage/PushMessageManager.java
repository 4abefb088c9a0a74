/*
 * Stores received push messages in a local SQLite database through xUtils DbUtils (database
 * "PushMsg", version 1) and lets callers save, list, look up and delete PushMessageEntity rows.
 * getInstance hands out one shared instance, though the public constructor can still make others,
 * each with its own DbUtils handle. Each database call catches DbException, prints it and falls
 * back to null for reads and false for deletes. The save and delete methods are synchronized on
 * the instance; the reads are not. bindAccount passes an account to XG push registration with the
 * stored context.
 */
package com.valneria.aichegoUser.pushmessage;

import android.content.Context;

import com.valneria.aichegoUser.entity.PushMessageEntity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.tencent.android.tpush.XGPushManager;

import java.util.List;

/**
 * 消息管理
 * 
 */
public class PushMessageManager {
	
	// 数据库操作
	private DbUtils dbUtils;
	
	// 上下文
	private Context context;
	
	private static PushMessageManager manager;
	
	public PushMessageManager(Context context){
		this.context = context;
		// The version stays at 1 and the upgrade callback is empty, so no schema change is applied
		// here when the version differs.
		dbUtils = DbUtils.create(context, "PushMsg", 1, new DbUtils.DbUpgradeListener() {
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {}
		});
	};
	
	/**
	 * Returns one shared instance built from the application context of the first context passed
	 * in; contexts passed later are ignored.
	 */
	public static PushMessageManager getInstance(Context context){
		if(manager == null){
			// The application context is kept, not the caller's, so the singleton does not hold on
			// to an Activity.
			manager = new PushMessageManager(context.getApplicationContext());
		}
		return manager;
	}

	public synchronized void addMessage(PushMessageEntity entity){
		try {
			// A failed save is only printed; callers get no signal that the message was not
			// stored.
			dbUtils.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<PushMessageEntity> getMessageList(){
		List<PushMessageEntity> list = null;
		try {
			list = dbUtils.findAll(PushMessageEntity.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<PushMessageEntity> getMessageListByUserId(String userId){
		List<PushMessageEntity> list = null;
		try {
			// Passing true to orderBy sorts descending, so the newest message comes first, since
			// date holds the millisecond time set when the message was received.
			list = dbUtils.findAll(Selector.from(PushMessageEntity.class)
					.where("userId", "=", userId)
					.orderBy("date", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public PushMessageEntity getMessageById(int id){
		PushMessageEntity entity = null;
		try {
			entity = dbUtils.findById(PushMessageEntity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return entity;
	}
	
	public synchronized boolean deleteMessageById(int id){
		boolean result = false;
		try {
			dbUtils.deleteById(PushMessageEntity.class, id);
			// true means only that deleteById returned without a DbException.
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public synchronized boolean deleteAll(){
		boolean result = false;
		try {
			dbUtils.deleteAll(PushMessageEntity.class);
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

    public void bindAccount(String account){
        // Uses the context kept by the constructor, which is the application context when built
        // through getInstance.
        XGPushManager.registerPush(context,account);
    }
}
