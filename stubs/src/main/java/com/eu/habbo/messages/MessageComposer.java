// Stand-in for the host emulator's outgoing packet composer.
package com.eu.habbo.messages;

public abstract class MessageComposer {
    public abstract ServerMessage compose();
}
