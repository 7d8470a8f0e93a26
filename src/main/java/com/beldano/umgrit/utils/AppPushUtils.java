/*
 * Picks one vendor push client for the device's ROM, starts it, and reports the user id and push
 * token to the server. A lazy singleton holds the context, the chosen IPushSDK and one shared
 * ServerPushInfo. The inner client classes are non-static, so they write into that shared record
 * through setUmid and setToken. initPushSDK(Context) must run first, because it stores the context
 * every client uses and creates the client. Tokens reach the server through setToken or setPushID,
 * which both end in setPushInfoToUmServer, and that posts only once umid and pushid are both
 * non-empty.
 */
package com.beldano.umgrit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.beldano.umgrit.R;
import com.beldano.umgrit.config.HostConfig;
import com.elvaza.im.http.request.RequestCenter;
import com.elvaza.im.okhttp.listener.DisposeDataHandle;
import com.elvaza.im.okhttp.listener.DisposeDataListener;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

/** 实现推送，包括华为、小米、OPPO，VIVO，HONOR
 */
public class AppPushUtils {
	
	static String TAG = "AppPushUtils";
	static AppPushUtils gInstance = null;
	/**
	 * Every later call returns the same instance.
	 */
	public static AppPushUtils shared() {
		if (gInstance == null) {
			gInstance = new AppPushUtils();
		}
		return gInstance;
	}
	
	/**
	 * Contract each vendor client fulfils; the outer class reaches the chosen one only through
	 * mPushSDK.
	 */
	public interface IPushSDK {
		/**
		 * 初始化推送SDK
		 */
		public void initPushSDK();
		/**
		 * 设置推送ID
		 * @param umid 用户通信ID
		 * @param pushid 推送ID（厂商生成）
		 */
		public void setPushID(String umid, String pushid);

		/**
		 * 注销推送ID
		 */
		public void removePushID();

		/**
		 * 设置角标数目（小米、OPPO、VIVO不支持）
		 */
		public void setBadageNum(int num);
	}

	/**
	 * 平台类-小米推送
	 */
	public class XiaomiPush implements IPushSDK {
		public XiaomiPush() {
			Log.i(TAG, "Create XiaomiPush");
			// Records this client's vendor code on the shared record as soon as it is built, so
			// the next post carries it.
			mPushInfo.pushtype = PUSH_XIAOMI;
		}
		@Override
		public void initPushSDK() {
			MiPushClient.registerPush(mContext, mContext.getString(R.string.XIAOMI_APP_ID), mContext.getString(R.string.XIAOMI_APP_KEY));
			LoggerInterface logger = new LoggerInterface() {
				@Override
				public void setTag(String tag) {
					Log.i(TAG, "XiaomiPush setTag:"+tag);
				}
				@Override
				public void log(String content, Throwable t) {
					Log.e(TAG, "XiaomiPush log:"+content + " Throwable:"+t.getMessage());
					t.printStackTrace();
				}
				@Override
				public void log(String content) {
					Log.i(TAG, "XiaomiPush log:"+content);
				}
			};
			Logger.setLogger(mContext, logger);
		}
		@Override
		public void setPushID(String umid, String pushid) {
			if(StringUtils.isEmpty(pushid)) {
				pushid = MiPushClient.getRegId(mContext);
			}
			// umid is stored before the token so that setToken sees it and posts the pair to the
			// server.
			setUmid(umid);
			setToken(pushid);
			MiPushClient.setAlias(mContext, umid, null);
			Log.i(TAG, "setPushID XiaomiPush: "+mPushInfo);
		}
		@Override
		public void removePushID() {
			// The alias removed is whatever umid the shared record holds at the moment of the
			// call.
			MiPushClient.unsetAlias(mContext, getUmid(), null);
			MiPushClient.unregisterPush(mContext);
			Log.i(TAG, "setPushID removePushID");
		}
		@Override
		public void setBadageNum(int badgenum) {
			Log.i(TAG, "Xiaomi has no setBadageNum");
		}
	}
	
	/**
	 * 平台类-华为推送
	 */
	public class HuaweiPush implements IPushSDK {
		public HuaweiPush() {
			Log.i(TAG, "Create HuaweiPush");
			mPushInfo.pushtype = PUSH_HUAWEI;
		}
		@Override
		public void initPushSDK() {
			// getToken blocks, so it runs on a new thread; setToken, and any post it triggers,
			// then runs on that thread rather than the caller's.
			new Thread() {
                @Override
                public void run() {
                    try {
                        String appId = new AGConnectOptionsBuilder().build(mContext).getString("client/app_id");
                        String tokenScope = "HCM";
                        
                        Log.i(TAG, "HuaWei get token by appid: "+appId+" tokenScope:"+tokenScope);
                        //同步方式
                        String token = HmsInstanceId.getInstance(mContext).getToken(appId, tokenScope);
                        Log.i(TAG, "HuaWei get token: "+token);
                        // An empty token is skipped here, leaving the stored pushid untouched.
                        if(!StringUtils.isEmpty(token)) {
                        	setToken(token);
                        }
                    } catch (ApiException e) {
                        Log.e(TAG,  "HuaWei get token failed, " + e);
                    }
                }
            }.start();
		}
		@Override
		public void setPushID(String umid, String pushid) {
			// The pushid is stored as passed, with no fallback to a fresh token; for an empty
			// value, setToken keeps the current pushid.
			setUmid(umid);
			setToken(pushid);

			Log.i(TAG, "HuaWei setPushID: "+mPushInfo);
		}
		@Override
		public void removePushID() {
			// deleteToken also blocks, so it runs off the caller's thread; failures are only
			// logged, and the shared record keeps its pushid.
			new Thread() {
                @Override
                public void run() {
                    try {
                        String appId = new AGConnectOptionsBuilder().build(mContext).getString("client/app_id");
                        String tokenScope = "HCM";
                        HmsInstanceId.getInstance(mContext).deleteToken(appId, tokenScope);
                        Log.i(TAG, "HuaWei token deleted successfully");
                    } catch (ApiException e) {
                        Log.e(TAG, "HuaWei deleteToken failed." + e);
                    }
                }
            }.start();
		}
		@Override
		public void setBadageNum(int badgenum) {
			// Sends the count, this package and its main activity class to the launcher's badge
			// provider; any exception is printed and ignored.
			try {
				 Bundle bundle = new Bundle();
				 String packageName = mContext.getApplicationContext().getPackageName();
				 bundle.putString("package", packageName);
				 bundle.putString("class", packageName + ".activitys.MainActivity");
				 bundle.putInt("badgenumber", badgenum);
				 mContext.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
			 }
			 catch (Exception ex) {
				 ex.printStackTrace();
			 }
		}
	}
	
	/**
	 * 平台类-OPPO推送
	 */
	public class OppoPush implements IPushSDK {
		public OppoPush() {
			Log.i(TAG, "Create OppoPush");
			mPushInfo.pushtype = PUSH_OPPO;
		}
		
		/**
		 * Registration is asynchronous: the token arrives here after register, and setToken stores
		 * it and posts if a umid is already set.
		 */
		ICallBackResultService callback = new ICallBackResultService() {
			/** 注册结果回调 */
			@Override
			public void onRegister(int code, String token) {
				Log.i(TAG, "OppoPush onRegister "+code+" token:"+token);
				setToken(token);
			}
			
			/** 注销结果回调 */
			@Override
			public void onUnRegister(int code) {
				Log.i(TAG, "OppoPush onUnRegister "+code);
			}
			
			/** 获取推送状态回调 */
			@Override
			public void onGetPushStatus(int code, int status) {
				Log.i(TAG, "OppoPush onGetPushStatus "+code+" status:"+status);
			}
			
			/** 获取通知栏状态回调 */
			@Override
			public void onGetNotificationStatus(int code, int status) {
				
			}
			
			/** 设置push时间回调 */
			@Override
			public void onSetPushTime(int code, String result) {
				
			}
		};
		
		@Override
		public void initPushSDK() {
			// The callback field is initialized at construction, so it already exists when
			// register receives it.
			HeytapPushManager.init(mContext, true);
			HeytapPushManager.register(mContext, mContext.getString(R.string.OPPO_AppKey), mContext.getString(R.string.OPPO_AppSecret), callback);
		}
		@Override
		public void setPushID(String umid, String pushid) {
			if(StringUtils.isEmpty(pushid)) {
				// If this is also empty, setToken keeps the current pushid.
				pushid = HeytapPushManager.getRegisterID();
			}
			setUmid(umid);
			setToken(pushid);
			Log.i(TAG, "OppoPush setPushID: "+mPushInfo);
		}
		@Override
		public void removePushID() {
			Log.i(TAG, "OppoPush removePushID ");
			HeytapPushManager.unRegister();
		}
		@Override
		public void setBadageNum(int badgenum) {
			Log.i(TAG, "Oppo has no setBadageNum");
		}
	}
	
	/**
	 * 平台类-VIVO推送
	 */
	public class VivoPush implements IPushSDK {
		public VivoPush() {
			Log.i(TAG, "Use VivoPush");
			mPushInfo.pushtype = PUSH_VIVO;
		}
		@Override
		public void initPushSDK() {
			PushClient.getInstance(mContext).initialize();
			PushClient.getInstance(mContext).turnOnPush(new IPushActionListener() {
				@Override
				public void onStateChanged(int state) {
					// Only state 0 leads to reading the registration id; any other state leaves
					// the token unchanged.
					if (state == 0) {
						String regid = PushClient.getInstance(mContext).getRegId();
						setToken(regid);
					}
				}
			});
		}
		@Override
		public void setPushID(String umid, String pushid) {
			if(StringUtils.isEmpty(pushid)) {
				pushid = PushClient.getInstance(mContext).getRegId();
			}
			setUmid(umid);
			setToken(pushid);
			Log.i(TAG, "VivoPush setPushID: "+mPushInfo);
		}
		@Override
		public void removePushID() {
			// The listener ignores the result, and the shared record keeps its token and umid.
			PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
	            @Override
	            public void onStateChanged(int state) {
	            }
	        });
		}

		@Override
		public void setBadageNum(int badgenum) {
			Log.i(TAG, "Vivo has no setBadageNum");
		}
	}

	public class HonorPush implements IPushSDK {
		public HonorPush() {
			Log.i(TAG, "Create HuaweiPush");
			mPushInfo.pushtype = PUSH_HONOR;
		}

		@Override
		public void initPushSDK() {
			Log.i(TAG, "honor initPushSDK");
			// When this check fails, nothing is initialized and no token is requested, so pushid
			// stays as it was.
			if (HonorPushClient.getInstance().checkSupportHonorPush(mContext)) {
				HonorPushClient.getInstance().init(mContext, true);
				HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
					@Override
					public void onSuccess(String token) {
						Log.i(TAG,"honor token:"+token);
						setToken(token);
					}
					@Override
					public void onFailure(int errorCode, String msg) {
						Log.i(TAG, msg);
						// An empty token makes setToken keep the previous pushid, and it still
						// posts that pushid when umid is set.
						setToken("");
					}
				});
			}
		}
		@Override
		public void setPushID(String umid, String pushid) {
			setUmid(umid);
			setToken(pushid);
			Log.i(TAG, "honor setPushID");
		}
		@Override
		public void removePushID() {
			Log.i(TAG, "honor removePushID");
			// Both outcomes call setToken with an empty string, which keeps the stored pushid and
			// posts it again if umid is set.
			HonorPushClient.getInstance().deletePushToken(new HonorPushCallback<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					setToken("");
				}
				@Override
				public void onFailure(int errorCode, String msg) {
					setToken("");
				}
			});
		}
		@Override
		public void setBadageNum(int badgenum) {
			Log.i(TAG, "honor setBadageNum");
			try {
				Bundle bundle = new Bundle();
				String packageName = mContext.getApplicationContext().getPackageName();
				bundle.putString("package", packageName);
				bundle.putString("class", packageName + ".activitys.MainActivity");
				bundle.putInt("badgenumber", badgenum);
				mContext.getContentResolver().call(Uri.parse("content://com.hihonor.android.launcher.settings/badge/"), "change_badge", null, bundle);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	Context mContext = null;
	IPushSDK mPushSDK = null;
	
	ServerPushInfo mPushInfo = new ServerPushInfo();
	
	/**
	 * Built once from HostConfig.apiBase() when the singleton is created.
	 */
	final String PUSH_API = HostConfig.apiBase()+"/route.lua";
	
	/**
	 * Posts the whole shared record as the request body, edittype included. umid and pushid must
	 * both be non-empty, or it returns after a warning. The edittype written here stays on the
	 * record after the call.
	 */
	public void setPushInfoToUmServer(int edittype) {
		if(StringUtils.isEmpty(mPushInfo.umid) 
		|| StringUtils.isEmpty(mPushInfo.pushid)) {
			Log.w(TAG, "setPushInfoToUmServer has null data! umid:"+mPushInfo.umid+" pushid:"+mPushInfo.pushid);
			return;
		}
		mPushInfo.edittype = edittype;
		Log.i(TAG,"PUSH_API:"+PUSH_API);
		RequestCenter.postUmApi(PUSH_API, mPushInfo, null,
			new DisposeDataHandle(new DisposeDataListener<String>() {
				@Override
				public void onSuccess(String ret) {
					Log.i(TAG, "setPushID-------------------->result = "+ ret);
					// The reply is read as JSON with status and result; malformed text only prints
					// a stack trace.
					try {//{"status": true,"result": 1000}
						JSONObject json = new JSONObject(ret);
						boolean status = json.getBoolean("status");
						int result = json.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(Object reasonObj) {
					// Failures are logged and not retried.
					Log.i(TAG, "setPushID-------------------->error = "+ reasonObj.toString());
				}
			},String.class));
	}
	
	/**
	 * Vendor codes sent as pushtype; each client constructor writes its own.
	 */
	final static int PUSH_JIGUANG = 0;
	final static int PUSH_XIAOMI  = 1;
	final static int PUSH_HUAWEI  = 2;
	final static int PUSH_OPPO    = 3;
	final static int PUSH_VIVO    = 4;
	final static int PUSH_HONOR   = 7;
	
	/**
	 * Values for edittype: register or remove.
	 */
	final static int EDIT_REGIST = 0;
	final static int EDIT_REMOVE = 1;
	
    public void initPushSDK(Context context) {
    	if(null == mPushInfo) {
    		mPushInfo = new ServerPushInfo();
    	}
    	// Stored before any client is created, since each client's initPushSDK reads it.
    	this.mContext = context;
    	
    	// The first matching check wins. With no match, mPushSDK keeps its previous value (null on
    	// the first call) and no vendor SDK is started.
    	if(RomUtil.isEmui()) {
    		mPushSDK = new HuaweiPush();
    	} else if(RomUtil.isMiui()) {
    		mPushSDK = new XiaomiPush();
     	} else if(RomUtil.isOppo()) {
     		mPushSDK = new OppoPush();
    	} else if(RomUtil.isVivo()) {
    		mPushSDK = new VivoPush();
		} else if(RomUtil.isHonor()) {
			mPushSDK = new HonorPush();
    	} else {
    		Log.w(TAG, "initPushSDK: mPushSDK is null,  not support os-platform");
    	}
    	
    	if (null!=mPushSDK) {
    		mPushSDK.initPushSDK();
    	}
	}
    
    /**
     * 设置推送ID
     * @param umid 用户通信ID，为空时取当前用户
     * @param pushid 推送ID
     * */
    public void setPushID(String umid, String pushid) {
    	if(null == mPushInfo) {
    		mPushInfo = new ServerPushInfo();
    	}
    	if (StringUtils.isEmpty(umid)) {
			umid = UserConfig.getUmid();
		}
    	// Each client stores umid before calling setToken, so setToken may already post. The
    	// request below then posts the record again with edittype 0. When mPushSDK is null, the
    	// given umid is not stored, and only that post runs, with whatever umid and pushid the
    	// record already holds.
    	if(null != mPushSDK) {
    		mPushSDK.setPushID(umid, pushid);
    	}
    	setPushInfoToUmServer(EDIT_REGIST);
	}
	
    public void removePushID() {
    	// The removal is posted while umid is still on the record. Clearing it afterwards stops
    	// setToken from posting again until a new umid is set.
    	setPushInfoToUmServer(EDIT_REMOVE);
    	mPushInfo.umid = "";//setUmid
	}
	

	/**
	 * The record posted to the server. functionname and modulename are fixed request values, and
	 * the default constructor starts with empty strings and the PUSH_JIGUANG code.
	 */
	public class ServerPushInfo {
		public String functionname = "setpushid";
		public String modulename = "push";
		public String umid;
		public String pushid;
		public String pushname;
		public int    pushtype;	//0极光,1小米,2华为,3OPPO,4VIVO,7荣耀
		public int    edittype;	//注册0，取消Push 1
		
		public ServerPushInfo() {
			// Empty strings rather than null give setToken's pushid.equals call a non-null
			// starting value.
			this(PUSH_JIGUANG,"","", "", 0);
		}
		
		public ServerPushInfo(int type, String umid, String pushid, String name, int edittype) {
			this.pushtype = type;
			this.umid = umid;
			this.pushid = pushid;
			this.pushname = name;
			this.edittype = edittype;
		}
		
		@Override
		public String toString() {
			return new StringBuffer()
					.append("\nfunctionname:").append(functionname)
					.append("\nmodulename:").append(modulename)
					.append("\npushid:").append(pushid)
					.append("\numid:").append(umid)
					.append("\npushtype:").append(pushtype)
					.append("\npushname:").append(pushname)
					.append("\nedittype:").append(edittype)
					.toString();
		}
	}
	
	public IPushSDK pushSDK() {
		return mPushSDK;
	}
	
	public String getUmid() {
		return mPushInfo.umid;
	}
	
	public void setUmid(String umid) {
		mPushInfo.umid = umid;
	}
	
	public String getToken() {
		return mPushInfo.pushid;
	}
	
	/**
	 * 设置第三方推送ID平台，设置成功发给服务器
	 * 登录成功updatePushId,厂家发生变化，厂家token变化在setToken统一setPushInfoToUmServer
	 */
	public void setToken(String token) {
		// Trace: with pushid "abc", setToken("") turns the token into "abc", leaves pushid
		// unchanged, and still posts if umid is set; setToken("xyz") replaces it with "xyz".
		if(StringUtils.isEmpty(token)) {
			token = mPushInfo.pushid;
		}
    	if(!mPushInfo.pushid.equals(token) && !StringUtils.isEmpty(token)) {
    		mPushInfo.pushid = token;
    	}
    	
    	// Without a umid the token is only stored; it reaches the server on a later setPushID.
    	if(!StringUtils.isEmpty(mPushInfo.umid)) {
    		setPushInfoToUmServer(EDIT_REGIST);
    	}
	}
	
	public ServerPushInfo getPushInfo() {
		return mPushInfo;
	}
	
	public void setBadageNum(int num) {
		// With no client chosen, the call does nothing.
		if(null != mPushSDK) {
			mPushSDK.setBadageNum(num);
    	}
	}
}
