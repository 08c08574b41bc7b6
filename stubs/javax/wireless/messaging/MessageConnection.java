// Stand-in for the phone's JSR-120 wireless messaging API (javax.wireless.messaging), which no
// registry serves: only the members the game calls. The phone host supplies the real one.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
