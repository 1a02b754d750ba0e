package javax.wireless.messaging;

/**
 * Stand-in for JSR-120's Message, which no registry serves: the base type of the messages that a
 * MessageConnection makes. SmsSender calls none of its members.
 */
public interface Message
{
}
