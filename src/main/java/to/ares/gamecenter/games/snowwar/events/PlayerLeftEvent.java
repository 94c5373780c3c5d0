package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;

/** The human leaves: from then on it is not drawn, moved or hit. */
public class PlayerLeftEvent extends BaseEvent {
    public final HumanObject human;

    public PlayerLeftEvent(HumanObject human) { super(1); this.human = human; }

    @Override
    public void onApply() { human._active = false; }
}
