package com.selradex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.activity.action.CallInActivity;
import com.drademex.util.MyLog;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's audio/video layer: logs the user into IM and starts the AV context with the
 * signature from the login, and reports the outcome as broadcasts. It carries the calls with the
 * robot (invitations, the room, camera, mic and speaker) and reports each step as a
 * com.drademex.ACTION_* broadcast; an invitation from the robot opens CallInActivity.
 */
public class QavsdkControl {
	public static final String ACTION_START_CONTEXT_COMPLETE = "com.drademex.ACTION_START_CONTEXT_COMPLETE";
	public static final String ACTION_CLOSE_CONTEXT_COMPLETE = "com.drademex.ACTION_CLOSE_CONTEXT_COMPLETE";
	public static final String EXTRA_AV_ERROR_RESULT = "av_error_result";
	public static final String ACTION_ROOM_CREATE_COMPLETE = "com.drademex.ACTION_ROOM_CREATE_COMPLETE";
	public static final String ACTION_CLOSE_ROOM_COMPLETE = "com.drademex.ACTION_CLOSE_ROOM_COMPLETE";
	public static final String ACTION_INVITE_ARRIVE = "com.drademex.ACTION_INVITE_ARRIVE";
	public static final String ACTION_INVITE_ACCEPTED = "com.drademex.ACTION_INVITE_ACCEPTED";
	public static final String ACTION_INVITE_REFUSED = "com.drademex.ACTION_INVITE_REFUSED";
	public static final String ACTION_INVITE_CANCELED = "com.drademex.ACTION_INVITE_CANCELED";
	public static final String ACTION_SURFACE_CREATED = "com.drademex.ACTION_SURFACE_CREATED";
	public static final String ACTION_VIDEO_SHOW = "com.drademex.ACTION_VIDEO_SHOW";
	public static final String ACTION_VIDEO_CLOSE = "com.drademex.ACTION_VIDEO_CLOSE";
	public static final String ACTION_ENABLE_CAMERA_COMPLETE = "com.drademex.ACTION_ENABLE_CAMERA_COMPLETE";
	public static final String ACTION_SWITCH_CAMERA_COMPLETE = "com.drademex.ACTION_SWITCH_CAMERA_COMPLETE";
	public static final String ACTION_MEMBER_CHANGE = "com.drademex.ACTION_MEMBER_CHANGE";
	public static final String ACTION_MEMBER_ADD = "com.drademex.ACTION_MEMBER_ADD";
	public static final String ACTION_NO_MEMBERS = "com.drademex.ACTION_NO_MEMBERS";
	private static final String TAG = "QavsdkControl";

	/**
	 * The application context, so this long-lived object holds no activity.
	 */
	private Context mContext;
	private AVContext mAVContext = null;
	/**
	 * Set from the start of login until onStartComplete, so that a second start is refused
	 * meanwhile.
	 */
	private boolean mIsInStartContext = false;
	private final ArrayList<MemberInfo> mMemberList = new ArrayList<MemberInfo>();
	/**
	 * Each of these flags is set while a camera change is pending and cleared by that change's
	 * callback.
	 */
	private boolean mIsInOnOffCamera = false;
	private boolean mIsInSwitchCamera = false;
	private boolean mIsFrontCamera = true;
	private String mSelfIdentifier = "";
	private boolean mLocalHasVideo = false;
	/**
	 * Whose video the call screen shows; empty when there is none.
	 */
	private String mForceIdentifier = "";
	private TextView mVideoLayer;
	private TextView mMembersView;

	public QavsdkControl(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Logs identifier in with sig and starts the AV context; the result comes as
	 * ACTION_START_CONTEXT_COMPLETE. Returns 0 when the start is under way.
	 */
	public int startContext(Context context, final String identifier, final String sig) {
		// Returns 1 while a start is pending or a context already runs, and sends no broadcast.
		if (mIsInStartContext || mAVContext != null) {
			return 1;
		}
		mIsInStartContext = true;
		// Two steps: the IM login first, then the AV context with the same identifier and sig. A
		// failure in either step ends in onStartComplete.
		TIMManager.getInstance().login(identifier, sig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				MyLog.e(TAG, "IM login failed " + code + " " + desc);
				// The IM error code goes out as the broadcast's result.
				onStartComplete(code, null);
			}

			@Override
			public void onSuccess() {
				final AVContext avContext = AVContext.createInstance(mContext);
				avContext.start(identifier, sig, new AVContext.StartCallback() {
					@Override
					public void onComplete(int result) {
						// Only a context that started with result 0 is kept.
						onStartComplete(result, result == 0 ? avContext : null);
					}
				});
			}
		});
		return 0;
	}

	private void onStartComplete(int result, AVContext avContext) {
		// Cleared on failure too, so startContext can be tried again.
		mIsInStartContext = false;
		mAVContext = avContext;
		if (avContext != null) {
			// Invitations are handled only once a context is running.
			avContext.setInvitationDelegate(mInvitationDelegate);
		}
		mContext.sendBroadcast(new Intent(ACTION_START_CONTEXT_COMPLETE)
				.putExtra(EXTRA_AV_ERROR_RESULT, result));
	}

	/** Stops the AV context and logs out of IM. */
	public void stopContext() {
		if (mAVContext != null) {
			// The AV context is stopped before the IM logout, the reverse of the start. With no
			// context, nothing happens and no broadcast is sent.
			mAVContext.stop();
			mAVContext = null;
			TIMManager.getInstance().logout();
			mContext.sendBroadcast(new Intent(ACTION_CLOSE_CONTEXT_COMPLETE));
		}
	}

	public boolean hasAVContext() {
		return mAVContext != null;
	}

	public AVContext getAVContext() {
		return mAVContext;
	}

	/** The robot's call signals: its answer to our invite, or its own invite, which rings here. */
	private final AVContext.InvitationDelegate mInvitationDelegate = new AVContext.InvitationDelegate() {
		@Override
		public void onInvitation(String peer, int what, int relationId) {
			MyLog.i(TAG, "invitation " + what + " from " + peer);
			if (what == AVContext.INVITE) {
				// NEW_TASK is needed to start an activity from the application context.
				mContext.startActivity(new Intent(mContext, CallInActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("identifier", peer));
			} else if (what == AVContext.ACCEPT) {
				mContext.sendBroadcast(new Intent(ACTION_INVITE_ACCEPTED)
						.putExtra("relationId", String.valueOf(relationId)));
			} else {
				// Any signal other than INVITE, ACCEPT or REFUSE counts as a cancel.
				mContext.sendBroadcast(new Intent(what == AVContext.REFUSE ? ACTION_INVITE_REFUSED
						: ACTION_INVITE_CANCELED));
			}
		}
	};

	/** Invites peer to a call; ACTION_INVITE_ARRIVE tells that the invitation went out. */
	public void invite(String peer, String group) {
		// The broadcast goes out only when invite returned 0; any other result is silent.
		if (mAVContext != null && mAVContext.invite(peer, group) == 0) {
			mContext.sendBroadcast(new Intent(ACTION_INVITE_ARRIVE));
		}
	}

	public void accept(String peer, int relationId) {
		// accept, refuse and cancel do nothing while there is no context.
		if (mAVContext != null) {
			mAVContext.accept(peer, relationId);
		}
	}

	public void refuse(String peer) {
		if (mAVContext != null) {
			mAVContext.refuse(peer);
		}
	}

	public void cancel(String peer) {
		if (mAVContext != null) {
			mAVContext.cancel(peer);
		}
	}

	/** Enters room relationId; 0 when under way, the outcome comes as ACTION_ROOM_CREATE_COMPLETE. */
	public int enterRoom(Context context, int relationId, String relationIdStr) {
		if (mAVContext == null) {
			// With no context, the failure code comes back at once, with no broadcast.
			return AVContext.AV_ERR_FAILED;
		}
		MyLog.i(TAG, "enterRoom " + relationIdStr);
		// The SDK's result is returned as is; relationIdStr is only logged.
		return mAVContext.enterRoom(relationId, mRoomDelegate);
	}

	/** Leaves the room; 0 when there was one, then ACTION_CLOSE_ROOM_COMPLETE. */
	public int exitRoom() {
		return mAVContext == null ? AVContext.AV_ERR_FAILED : mAVContext.exitRoom();
	}

	private final AVContext.RoomDelegate mRoomDelegate = new AVContext.RoomDelegate() {
		@Override
		public void onEnterRoomComplete(int result) {
			mContext.sendBroadcast(new Intent(ACTION_ROOM_CREATE_COMPLETE).putExtra(EXTRA_AV_ERROR_RESULT, result));
		}

		@Override
		public void onExitRoomComplete() {
			// Leaving clears the members and resets to the front camera for the next call.
			mMemberList.clear();
			mIsFrontCamera = true;
			mContext.sendBroadcast(new Intent(ACTION_CLOSE_ROOM_COMPLETE));
		}

		@Override
		public void onMembersChange(List<String> members) {
			int before = mMemberList.size();
			// The list is rebuilt from scratch on every change, with each member's camera state
			// read now.
			mMemberList.clear();
			for (String identifier : members) {
				MemberInfo info = new MemberInfo();
				info.identifier = identifier;
				info.hasCameraVideo = mAVContext.hasCameraVideo(identifier);
				mMemberList.add(info);
			}
			mContext.sendBroadcast(new Intent(ACTION_MEMBER_CHANGE));
			// ADD when the list grew. NO_MEMBERS only when it drops from two or more to fewer than
			// two, e.g. 2 to 1; a drop from 3 to 2 sends only MEMBER_CHANGE.
			if (mMemberList.size() > before) {
				mContext.sendBroadcast(new Intent(ACTION_MEMBER_ADD));
			} else if (mMemberList.size() < 2 && before >= 2) {
				mContext.sendBroadcast(new Intent(ACTION_NO_MEMBERS));
			}
		}
	};

	/** Who is in the room (this user included), as MemberInfo. */
	public List<MemberInfo> getMemberList() {
		// This is the live list, not a copy, and the next members change rewrites it.
		return mMemberList;
	}

	/** Shows the call in contentView: its video layer is ready, and the members in the room are told. */
	public void onCreate(Context context, View contentView) {
		mVideoLayer = (TextView) contentView.findViewById(R.id.av_video_layer_ui);
		mMembersView = (TextView) contentView.findViewById(R.id.qav_gaudio_gridlayout);
		// A new call screen starts with no member's video forced into view.
		mForceIdentifier = "";
		// The member broadcasts replay the room for a screen that opens after members have joined.
		mContext.sendBroadcast(new Intent(ACTION_SURFACE_CREATED));
		if (!mMemberList.isEmpty()) {
			mContext.sendBroadcast(new Intent(ACTION_MEMBER_CHANGE));
			mContext.sendBroadcast(new Intent(ACTION_MEMBER_ADD));
		}
	}

	/** The video goes on while the screen is away; nothing to pause or resume here. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		// The camera is switched off when the call screen goes, with no callback to report it.
		if (mAVContext != null && getIsEnableCamera()) {
			mAVContext.getVideoCtrl().enableCamera(false, null);
		}
		// Once the views are dropped, later member updates skip the text.
		mVideoLayer = null;
		mMembersView = null;
	}

	/** Lists the members in the call screen and drops the view of one who left. */
	public void onMemberChange() {
		StringBuilder names = new StringBuilder();
		boolean forcedIn = false;
		for (MemberInfo info : mMemberList) {
			boolean self = info.identifier.equals(mSelfIdentifier);
			// This user gets a fixed label, with an extra note while mLocalHasVideo is set.
			names.append(self ? "我" : info.identifier).append(self && mLocalHasVideo ? " (镜头开)\n" : "\n");
			// Tracks whether the member whose video is shown is still in the room.
			forcedIn |= info.identifier.equals(mForceIdentifier);
		}
		if (mMembersView != null) {
			mMembersView.setText(names);
		}
		// When that member has left, their camera view (type 1) is closed and forgotten.
		if (!forcedIn && mForceIdentifier.length() > 0) {
			mContext.sendBroadcast(new Intent(ACTION_VIDEO_CLOSE).putExtra("identifier", mForceIdentifier)
					.putExtra("videoSrcType", 1));
			mForceIdentifier = "";
		}
	}

	/** Shows identifier's video (1 camera, 2 screen) in the call screen's video layer. */
	public void setForceView(String identifier, int videoSrcType) {
		// Remembered so that onMemberChange can close the view when this member leaves.
		mForceIdentifier = identifier;
		mContext.sendBroadcast(new Intent(ACTION_VIDEO_SHOW).putExtra("identifier", identifier)
				.putExtra("videoSrcType", videoSrcType));
	}

	public void setRemoteHasVideo(boolean hasVideo, String identifier, int videoSrcType) {
		if (mVideoLayer != null) {
			// The layer shows whose video plays, and is blank when none does.
			mVideoLayer.setText(hasVideo ? identifier : "");
		}
	}

	public void setSelfId(String selfIdentifier) {
		mSelfIdentifier = selfIdentifier;
	}

	public void setLocalHasVideo(boolean isEnable, String selfIdentifier) {
		// Only the flag changes; the member text picks it up on the next onMemberChange.
		mLocalHasVideo = isEnable;
	}

	public void setNetType(int netType) {
		if (mAVContext != null) {
			mAVContext.setNetType(netType);
		}
	}

	public void setRotation(int rotation) {
		if (mAVContext != null) {
			mAVContext.getVideoCtrl().setRotation(rotation);
		}
	}

	/** Turns the phone's camera on or off; 0 when under way, then ACTION_ENABLE_CAMERA_COMPLETE. */
	public int toggleEnableCamera() {
		// A second toggle while one is pending fails at once.
		if (mAVContext == null || mIsInOnOffCamera) {
			return AVContext.AV_ERR_FAILED;
		}
		mIsInOnOffCamera = true;
		// Asks for the opposite of the camera's current state.
		return mAVContext.getVideoCtrl().enableCamera(!getIsEnableCamera(),
				new AVVideoCtrl.EnableCameraCompleteCallback() {
					@Override
					public void onComplete(boolean enable, int result) {
						// The flag is cleared before the broadcast, so receivers can toggle again
						// at once.
						mIsInOnOffCamera = false;
						mContext.sendBroadcast(new Intent(ACTION_ENABLE_CAMERA_COMPLETE)
								.putExtra(EXTRA_AV_ERROR_RESULT, result).putExtra("isEnable", enable));
					}
				});
	}

	/** Turns to the other camera; 0 when under way, then ACTION_SWITCH_CAMERA_COMPLETE. */
	public int toggleSwitchCamera() {
		if (mAVContext == null || mIsInSwitchCamera) {
			return AVContext.AV_ERR_FAILED;
		}
		mIsInSwitchCamera = true;
		// The target is the camera opposite mIsFrontCamera.
		return mAVContext.getVideoCtrl().switchCamera(mIsFrontCamera ? AVVideoCtrl.BACK_CAMERA : AVVideoCtrl.FRONT_CAMERA,
				new AVVideoCtrl.SwitchCameraCompleteCallback() {
					@Override
					public void onComplete(int cameraId, int result) {
						mIsInSwitchCamera = false;
						// The flag follows the camera the SDK reports, not the one that was asked
						// for.
						mIsFrontCamera = cameraId == AVVideoCtrl.FRONT_CAMERA;
						mContext.sendBroadcast(new Intent(ACTION_SWITCH_CAMERA_COMPLETE)
								.putExtra(EXTRA_AV_ERROR_RESULT, result).putExtra("isFront", mIsFrontCamera));
					}
				});
	}

	public boolean getIsEnableCamera() {
		return mAVContext != null && mAVContext.getVideoCtrl().isCameraOn();
	}

	public boolean getIsFrontCamera() {
		return mIsFrontCamera;
	}

	public boolean getIsInOnOffCamera() {
		return mIsInOnOffCamera;
	}

	public boolean getIsInSwitchCamera() {
		return mIsInSwitchCamera;
	}

	public void setIsInSwitchCamera(boolean isInSwitchCamera) {
		// toggleSwitchCamera refuses while this flag is true.
		mIsInSwitchCamera = isInSwitchCamera;
	}

	/** No outside picture source is ever fed into the call. */
	public boolean getIsInOnOffExternalCapture() {
		return false;
	}

	/** True while the sound comes from the earpiece. */
	public boolean getHandfreeChecked() {
		// Call only while a context runs; mAVContext is not checked here.
		return mAVContext.getAudioCtrl().getAudioOutputMode() == AVAudioCtrl.OUTPUT_MODE_HEADSET;
	}
}
