/*
 * Defines the posting contract shared by the base activity and the base fragment: an event id with
 * an optional object, two ints and a delay in milliseconds, which implementers turn into a queued
 * Message.
 */
package com.valneria.aichegoUser.base;

public interface EventMessageInterface {
    void sendMessage(int eventId);
    void sendMessage(int eventId, Object o);
    void sendMessage(int eventId, Object o, int arg1);
    void sendMessage(int eventId, Object o, int arg1, int arg2);
    void sendMessageDelay(int eventId, int delay);
    void sendMessageDelay(int eventId, Object o, int delay);
    void sendMessageDelay(int eventId, Object o, int arg1, int delay);
    void sendMessageDelay(int eventId, Object o, int arg1, int arg2, int delay);
}
