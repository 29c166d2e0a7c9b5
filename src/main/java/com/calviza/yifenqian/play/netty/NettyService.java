/*
 * Works by start and stop only: each start command, repeated ones included, calls connect on the
 * shared NettyClient, and destroying the service closes it.
 */
package com.calviza.yifenqian.play.netty;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import client.NettyClient;

/**
 * Keeps the game server connection for the play screen: connects when started and closes the
 * connection when stopped.
 */
public class NettyService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NettyClient.getInstance().connect();
        // Not recreated by the system after being killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        NettyClient.getInstance().close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be started and stopped.
        return null;
    }
}
