package javax.wireless.messaging;

/**
 * Stand-in for JSR-120's TextMessage, which no registry serves: a message whose payload is text.
 */
public interface TextMessage extends Message
{
    /**
     * JSR-120's TextMessage also declares getPayloadText, which this stub lacks.
     */
    public void setPayloadText(String data);
}
