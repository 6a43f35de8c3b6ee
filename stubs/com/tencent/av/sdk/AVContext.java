/*
 * Stand-in for the Tencent AV SDK's context (the SDK is not published): the audio/video service
 * session of one logged-in user. It accepts the user signature the backend issued and refuses any
 * other; the media itself is a device stand-in. It carries the call signals between this user
 * and a peer, keeping what the app sent; deliver() is the peer's side of a call (for tests). A
 * room holds this user and the peers that took the call into it; a peer in the room sends its
 * camera's video.
 */
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.UserSig;

public class AVContext {

    /** Answers start() with 0 or an error code. */
    public interface StartCallback {
        void onComplete(int result);
    }

    /** A call signal from a peer: what is INVITE, ACCEPT (into room relationId), REFUSE or CANCEL. */
    public interface InvitationDelegate {
        void onInvitation(String peer, int what, int relationId);
    }

    /** The room's news: entered, left, and who is in it now (this user included). */
    public interface RoomDelegate {
        void onEnterRoomComplete(int result);

        void onExitRoomComplete();

        void onMembersChange(List<String> members);
    }

    public static final int AV_ERR_FAILED = 1;
    public static final int AV_ERR_INVALID_SIG = 1003;
    /** Asked to enter a room while in one, or to leave when in none. */
    public static final int AV_ERR_HAS_IN_THE_STATE = 1003;

    public static final int INVITE = 1;
    public static final int ACCEPT = 2;
    public static final int REFUSE = 3;
    public static final int CANCEL = 4;
    /** How long a peer takes to join the room after its call was taken, in ms. */
    public static final int JOIN_DELAY = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String identifier;
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl(handler);
    private InvitationDelegate invitationDelegate;
    private RoomDelegate roomDelegate;
    private int roomId;
    private int netType;
    private final List<String> sent = new ArrayList<String>();
    private final Map<String, Integer> peerRooms = new HashMap<String, Integer>();

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    public void start(final String identifier, final String userSig, final StartCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (UserSig.verify(identifier, userSig)) {
                    AVContext.this.identifier = identifier;
                    callback.onComplete(0);
                } else {
                    callback.onComplete(AV_ERR_INVALID_SIG);
                }
            }
        });
    }

    public void stop() {
        identifier = null;
    }

    public String getIdentifier() {
        return identifier;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setInvitationDelegate(InvitationDelegate delegate) {
        invitationDelegate = delegate;
    }

    public int invite(String peer, String group) {
        return send(peer, "invite " + group);
    }

    /** Takes the peer's call into room relationId, which the peer joins a moment later. */
    public int accept(final String peer, final int relationId) {
        int result = send(peer, "accept " + relationId);
        if (result == 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    peerRooms.put(peer, relationId);
                    membersChange();
                }
            }, JOIN_DELAY);
        }
        return result;
    }

    public int refuse(String peer) {
        return send(peer, "refuse");
    }

    public int cancel(String peer) {
        return send(peer, "cancel");
    }

    private synchronized int send(String peer, String signal) {
        if (identifier == null) {
            return AV_ERR_FAILED;
        }
        sent.add(peer + " " + signal);
        return 0;
    }

    /** The signals the app sent, oldest first: "peer invite group", "peer accept 12", "peer cancel". */
    public synchronized List<String> getSent() {
        return new ArrayList<String>(sent);
    }

    /**
     * The peer's side of a call (for tests): it invites this user, accepts an invite into its room
     * relationId, refuses, or cancels; refusing or cancelling also takes it out of any room.
     */
    public void deliver(final String peer, final int what, final int relationId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (what == ACCEPT) {
                    peerRooms.put(peer, relationId);
                } else if (what != INVITE) {
                    peerRooms.remove(peer);
                }
                if (invitationDelegate != null) {
                    invitationDelegate.onInvitation(peer, what, relationId);
                }
                if (what != INVITE) {
                    membersChange();
                }
            }
        });
    }

    public int enterRoom(int relationId, final RoomDelegate delegate) {
        if (identifier == null) {
            return AV_ERR_FAILED;
        }
        if (roomId != 0) {
            return AV_ERR_HAS_IN_THE_STATE;
        }
        roomId = relationId;
        roomDelegate = delegate;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onEnterRoomComplete(0);
                membersChange();
            }
        });
        return 0;
    }

    public int exitRoom() {
        if (roomId == 0) {
            return AV_ERR_HAS_IN_THE_STATE;
        }
        roomId = 0;
        videoCtrl.enableCamera(false, null);
        final RoomDelegate delegate = roomDelegate;
        roomDelegate = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                delegate.onExitRoomComplete();
            }
        });
        return 0;
    }

    /** The room this user is in, 0 when none. */
    public int getRoomId() {
        return roomId;
    }

    /** Who is in this user's room, this user first. */
    public List<String> getMembers() {
        List<String> members = new ArrayList<String>();
        if (roomId != 0) {
            members.add(identifier);
            for (Map.Entry<String, Integer> e : peerRooms.entrySet()) {
                if (e.getValue() == roomId) {
                    members.add(e.getKey());
                }
            }
        }
        return members;
    }

    /** A peer in the room sends its camera; this user sends when its camera is on. */
    public boolean hasCameraVideo(String member) {
        return member.equals(identifier) ? videoCtrl.isCameraOn() : getMembers().contains(member);
    }

    private void membersChange() {
        if (roomDelegate != null) {
            roomDelegate.onMembersChange(getMembers());
        }
    }
}
