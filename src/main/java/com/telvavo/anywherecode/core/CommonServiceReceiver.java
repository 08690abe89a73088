/*
 * Owns the one EventBus instance the app posts Bundle messages on, built with an index that finds
 * subscriber methods by reflection instead of generated code.
 */
package com.telvavo.anywherecode.core;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberMethod;
import org.greenrobot.eventbus.meta.SubscriberInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class CommonServiceReceiver
{
    /**
     * Subscribers are mostly anonymous Callbacks. Their @Subscribe methods are handed to EventBus
     * made accessible: ART calls a public method of a non-public class as it is, a JVM refuses.
     */
    private static final EventBus bus = EventBus.builder().addIndex(type -> new SubscriberInfo() {
        @Override
        public Class<?> getSubscriberClass() {
            return type;
        }

        @Override
        public SubscriberMethod[] getSubscriberMethods() {
            ArrayList<SubscriberMethod> methods = new ArrayList<>();
            // Only methods declared on this exact class with exactly one parameter are taken, and
            // that parameter's type becomes the event type the method receives.
            for (Method m : type.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s != null && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(new SubscriberMethod(m, m.getParameterTypes()[0], s.threadMode(), s.priority(), s.sticky()));
                }
            }
            return methods.toArray(new SubscriberMethod[0]);
        }

        @Override
        public SubscriberInfo getSuperSubscriberInfo() {
            return null;
        }

        // Returning true, with a null super info, makes EventBus move to the superclass and ask
        // this same index again, so inherited subscriber methods are found too.
        @Override
        public boolean shouldCheckSuperclass() {
            return true;
        }
    }).build();

    public static EventBus getInstance(){
        return bus;
    }

    public interface Callback
    {
        void onReceive(Bundle data);
    }
}
