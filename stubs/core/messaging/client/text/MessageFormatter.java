package core.messaging.client.text;

/**
 * Stand-in for the messaging SDK's body formatter: puts a typed message body in the form it is
 * sent in, without surrounding blank space and with plain line feeds.
 */
public class MessageFormatter {

    public static String format(String body) {
        if (body == null) {
            return null;
        }
        return body.replace("\r\n", "\n").replace('\r', '\n').trim();
    }
}
