package to.ares.gamecenter.games.snowwar.events;

import to.ares.gamecenter.games.snowwar.objects.HumanObject;

/** Sets the world x, y that the human walks to, unless it is knocked out. */
public class UserMoveEvent extends BaseEvent {
    public final HumanObject human;
    public final int x, y;

    public UserMoveEvent(HumanObject human, int x, int y) { super(2); this.human = human; this.x = x; this.y = y; }

    @Override
    public void onApply() {
        if (human.getVariable(11) != 2) { human.variables[14] = x; human.variables[15] = y; }
    }
}
