/*
 * Lazily builds the process-wide bridge: the first call starts a HandlerThread named after this
 * class, attaches a BridgeHandler to its looper and installs it as the dispatcher's target;
 * synchronized so concurrent first calls build only one.
 */
package com.torleto.client.platform.bridge;

/**
 * 过滤网关入口
 *
 */
public class BridgeManager extends MessageDispatcher {
    static BridgeManager instance;
    BridgeHandler bridgeHandler = null;


    public synchronized static BridgeManager getInstance() {
        if (instance == null) {
            instance = new BridgeManager();

            instance.startThread(BridgeManager.class.getName());
            instance.bridgeHandler = new BridgeHandler(instance.handlerThread.getLooper());
            instance.setHandler(instance.bridgeHandler, 1);
        }

        return instance;
    }

    public MessageProcessor getMessageProcessor() {
        return bridgeHandler.getMessageProcessor();
    }
}
