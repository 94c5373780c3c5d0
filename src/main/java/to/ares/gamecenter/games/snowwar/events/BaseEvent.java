package to.ares.gamecenter.games.snowwar.events;

/** Something a player did, applied to the room on the next event turn. eventType is its id in the game status. */
public abstract class BaseEvent {
    public final int eventType;

    protected BaseEvent(int eventType) { this.eventType = eventType; }

    public abstract void onApply();
}
