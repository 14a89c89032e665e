package core.messaging.client.listener;

/**
 * Stand-in for the messaging library's connection listener: told when the messaging connection
 * goes up or down (ConnectionManager.addConnectionListener registers it).
 */
public interface ConnectionListener {

    void onConnectionChanged(boolean online);
}
