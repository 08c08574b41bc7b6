// Stand-in for the phone's JSR-120 wireless messaging API (javax.wireless.messaging), which no
// registry serves: only the members the game calls. The phone host supplies the real one.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
