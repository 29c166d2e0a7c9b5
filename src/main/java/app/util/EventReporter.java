/*
 * Posts the app's start, progress, catch-result, end and error notifications to the default
 * EventBus through one eagerly created instance. Each call builds a fresh event object, so senders
 * never construct events themselves.
 */
package app.util;

import events.EndEvent;
import events.ErrorEvent;
import events.ProgressEvent;
import events.StartEvent;
import org.greenrobot.eventbus.EventBus;

/**
 * 用一个单例模式的类，封装事件的发送，统一管理事件发送
 **/
public final class EventReporter {

    // 初始化单例对象
    public static final EventReporter INSTANCE = new EventReporter();

    // 私有化构造函数，防止外部直接实例化
    private EventReporter() {}

    // 提供发送StartEvent事件的方法
    public final void sendStartEvent() {
        EventBus.getDefault().post(new StartEvent());
    }

    // 提供发送ProgressEvent事件的方法，参数progress代表事件传递的进度信息
    public final void sendProgressEvent(int progress) {
        EventBus.getDefault().post(new ProgressEvent(progress));
    }

    // 提供发送字符串"catchResult"事件的方法
    public final void sendCatchResult() {
        // Posts a bare String, so only subscribers taking a String receive it. Those subscribers
        // also receive every other String posted on the default bus.
        EventBus.getDefault().post("catchResult");
    }

    // 提供发送EndEvent事件的方法
    public final void sendEndEvent() {
        EventBus.getDefault().post(new EndEvent());
    }

    // 提供发送ErrorEvent事件的方法
    public final void sendErrorEvent() {
        EventBus.getDefault().post(new ErrorEvent());
    }
}
