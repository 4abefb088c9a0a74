/*
 * Routes events between screens in two ways. Within the process, the static sendMessage and
 * sendMessageDelay methods walk the shared callbacks list, forward the event to every registered
 * target whose eventId matches, and report whether any target got it. Across components,
 * sendBroadcastMessage packs the same fields into an Intent with this class's action, and
 * onReceive unpacks them and runs them through the same static dispatch. Registrations stay in the
 * static list until unregistEvent removes them.
 */
package com.valneria.aichegoUser.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventReceiver extends BroadcastReceiver {
    /**
     * This action is set on every outgoing Intent; a receiver gets these broadcasts only if it is
     * registered for this action.
     */
    private static final String action = "com.valneria.aichegoUser.EventReceiver";
    /**
     * The list is static, so it outlives any single screen, and one target may appear several
     * times with different event ids.
     */
    private static List<EventCallback> callbacks = new ArrayList<EventCallback>();

	@Override
	public void onReceive(Context context, Intent data) {
        // Missing extras fall back to what=-1, arg1=-1, arg2=-1 and delay=0, which are the same
        // defaults the senders use.
        int eventid = data.getIntExtra("what", -1);
        Log.i("",getClass().getName() + "eventid=" + eventid);
        // The object is null when the sender passed none, because the Object extra is added only
        // for a non-null o.
        Serializable obj = data.getSerializableExtra("Object");
        int arg1 = data.getIntExtra("arg1", -1);
        int arg2 = data.getIntExtra("arg2", -1);
        int delay = data.getIntExtra("delay", 0);
        sendMessageDelay(eventid, obj, arg1, arg2, delay);
	}

    public static void registEvent(EventCallback c){
        for(int i=0;i<callbacks.size();i++){
            // The duplicate check compares EventCallback references rather than emi and eventId
            // pairs, so two separate callbacks with equal fields are both added.
            if(c == callbacks.get(i) ){
                return;
            }
        }
        callbacks.add(c);
    }
    public static void unregistEvent(EventCallback c){
        // List.remove uses equals, which EventCallback does not override, so the exact instance
        // that was passed to registEvent must be passed here.
        if(c != null)
            callbacks.remove(c);
    }
    public static void sendBroadcastMessage(Context context, int eventId){
        sendBroadcastMessageDelay(context, eventId, null, -1, -1, 0);
    }
    public static void sendBroadcastMessage(Context context, int eventId, Object o){
        sendBroadcastMessageDelay(context, eventId, o, -1, -1, 0);
    }
    private static void sendBroadcastMessageDelay(Context context, int eventId, Object o, int arg1, int arg2, int delay){
        Intent data = new Intent(action);
        data.putExtra("what", eventId);
        // Because of this cast, a non-null o must be Serializable, or a ClassCastException is
        // thrown before anything is sent.
        if(o != null)
            data.putExtra("Object", (Serializable)o);
        data.putExtra("arg1", arg1);
        data.putExtra("arg2", arg2);
        data.putExtra("delay", delay);
        // Delivery is asynchronous; onReceive later reads the extras and performs the in-process
        // dispatch, including the delay.
        context.sendBroadcast(data);
    }
    /**
     * Pairs one target with the single event id it listens for, so listening for several ids takes
     * several callbacks.
     */
    public static class EventCallback{
        public EventCallback(EventMessageInterface emi, int eventid){
            Log.i("",emi.getClass().toString());
            eventId = eventid;
            this.emi = emi;
        }
        public int eventId;
        public EventMessageInterface emi;
    }

    public static boolean hasEventCallback(Class<? extends EventMessageInterface> type){
       Log.i("", type.getName()+"--- "+type.getCanonicalName());
        for(int i=0;i<callbacks.size();i++){
            EventCallback c = callbacks.get(i);
            // The match is on the exact class, so an instance of a subclass of type does not
            // count.
            if(c.emi.getClass() == type){
                return true;
            }
        }
        return false;
    }

	public static boolean sendMessage(int eventId) {
        boolean delivered = false;
        for(int i=0;i<callbacks.size();i++){
            EventCallback c = callbacks.get(i);
            // Every matching callback receives the event, so one id can fan out to several
            // targets; a result of false means no target is registered for that id.
            if(c.eventId == eventId){
                c.emi.sendMessage(eventId);
                delivered = true;
            }
        }
        return delivered;
	}

	public static boolean sendMessage(int eventId, Object o) {
		// Fills unused arguments with -1 and the delay with 0, then dispatches through the
		// five-argument sendMessageDelay.
		return sendMessageDelay(eventId, o, -1, -1, 0);
	}

	public static boolean sendMessage(int eventId, Object o, int arg1) {
		return sendMessageDelay(eventId, o, arg1, -1, 0);
	}

	public static boolean sendMessage(int eventId, Object o, int arg1, int arg2) {
		return sendMessageDelay(eventId, o, arg1, arg2, 0);
	}

	public static boolean sendMessageDelay(int eventId, int delay) {
        boolean delivered = false;
        for(int i=0;i<callbacks.size();i++){
            EventCallback c = callbacks.get(i);
            if(c.eventId == eventId){
                c.emi.sendMessageDelay(eventId, delay);
                delivered = true;
            }
        }
        return delivered;
	}

	public static boolean sendMessageDelay(int eventId, Object o, int delay) {
		return sendMessageDelay(eventId, o, -1, -1, delay);
	}

	public static boolean sendMessageDelay(int eventId, Object o, int arg1, int delay) {
		return sendMessageDelay(eventId, o, arg1, -1, delay);
	}

	public static boolean sendMessageDelay(int eventId, Object o, int arg1, int arg2, int delay) {
        boolean delivered = false;
        for(int i=0;i<callbacks.size();i++){
            EventCallback c = callbacks.get(i);
            if(c.eventId == eventId){
                c.emi.sendMessageDelay(eventId, o, arg1, arg2, delay);
                delivered = true;
            }
        }
        return delivered;
	}

}
