package com.telvavo.anywherecode.core;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class CommonServiceReceiver
{
    public static EventBus getInstance(){
        return EventBus.getDefault();
    }

    public interface Callback
    {
        void onReceive(Bundle data);
    }
}
